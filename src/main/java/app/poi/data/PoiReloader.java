/*
 * Runnable that launches BillingManager with the app instance and resets the PoiApiClient session
 * whenever the purchase listener is called.
 */
package app.poi.data;

import app.billing.BillingManager;
import app.billing.PurchaseUtils;
import de.calrenix.poibase.app.PoibaseApp;

public final class PoiReloader implements Runnable {
    public final PoiApiClient registry;

    public PoiReloader(PoiApiClient registry) {
        this.registry = registry;
    }

    @Override
    public final void run() {
        PurchaseUtils.PurchaseResultListener listener = (list, accounts) -> {
            PoiApiClient.resetSession();
        };
        BillingManager.launch(PoibaseApp.getInstance(), listener);

    }
}
