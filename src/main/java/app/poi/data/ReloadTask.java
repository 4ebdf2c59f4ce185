/*
 * Runnable that starts BillingManager for the app and resets the PoiApiClient session once the
 * purchase result arrives; the purchase lists passed to the callback are not read.
 */
package app.poi.data;

import de.calrenix.poibase.app.PoibaseApp;
import app.billing.BillingManager;
import app.billing.PurchaseUtils;

import java.util.ArrayList;
import java.util.List;

public final class ReloadTask implements Runnable {
    public final PoiApiClient manager;

    public ReloadTask(PoiApiClient apiClient) {
        this.manager = apiClient;
    }

    @Override
    public final void run() {
        BillingManager.launch(PoibaseApp.getInstance(), new PurchaseUtils.PurchaseResultListener() {
            @Override
            public final void onResult(List list, ArrayList arrayList) {
                PoiApiClient apiClient = ReloadTask.this.manager;
                ArrayList<PoiCategoryGroup> arrayList2 = PoiApiClient.groupCache;
                apiClient.getClass();
                // resetSession is called statically, so the reset does not depend on which client
                // was passed in.
                PoiApiClient.resetSession();
            }
        });
    }
}
