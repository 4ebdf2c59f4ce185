/*
 * Passes the subscription purchases to the manager, then queries the in-app purchases and passes
 * those as well, so subscriptions are always handled first. After the in-app update, a
 * PurchaseSyncTask is started on a new thread with the in-app status and the manager's current
 * purchase cache.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public final class SubsPurchaseListener implements PurchasesResponseListener {
    public final BillingManager billingManager;

    @Override
    public final void onQueryPurchasesResponse(BillingResult purchaseStatus, List<Purchase> list) {
        BillingManager billingManager = this.billingManager;
        billingManager.onPurchasesUpdated(purchaseStatus, list);
        billingManager.billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
            @Override
            public final void onQueryPurchasesResponse(BillingResult purchaseStatus2, List<Purchase> list2) {
                BillingManager manager = SubsPurchaseListener.this.billingManager;
                manager.onPurchasesUpdated(purchaseStatus2, list2);
                Inventory purchaseCache = manager.purchaseCache;
                // Only the in-app query's status reaches the sync task; the subscription status is
                // used only by onPurchasesUpdated.
                new Thread(new PurchaseSyncTask(manager, purchaseStatus2, purchaseCache)).start();
            }
        });
    }

    public SubsPurchaseListener(BillingManager billingManager) {
        this.billingManager = billingManager;
    }
}
