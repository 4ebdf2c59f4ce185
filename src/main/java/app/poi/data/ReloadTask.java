package app.poi.data;

import de.calrenix.poibase.app.PoibaseApp;
import app.billing.BillingManager;
import app.billing.PurchaseUtils;

import java.util.ArrayList;
import java.util.List;

public final class ReloadTask implements Runnable {
    public final ApiClient manager;

    public ReloadTask(ApiClient apiClient) {
        this.manager = apiClient;
    }

    @Override
    public final void run() {
        // When billing results arrive, the API session is reset whatever the result lists contain.
        BillingManager.launch(PoibaseApp.getInstance(), new PurchaseUtils.PurchaseResultListener() {
            @Override
            public final void onResult(List list, ArrayList arrayList) {
                ApiClient apiClient = ReloadTask.this.manager;
                ArrayList<PoiCategoryGroup> arrayList2 = ApiClient.groupCache;
                apiClient.getClass();
                ApiClient.resetSession();
            }
        });
    }
}
