/*
 * Passes the billing connection outcome to the manager's side: when setup finishes, the result
 * goes, together with the manager itself, to the purchase listener given at construction, so that
 * listener learns whether the client is ready to use.
 */
package app.billing;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/**
 * Passes the result of the billing connection setup to the manager's purchase listener.
 */
public final class BillingConnectionListener implements BillingClientStateListener {
    public final BillingManager billingManager;
    public final BillingManager.PurchaseListener purchaseListener;

    public BillingConnectionListener(BillingManager billingManager, BillingManager.PurchaseListener purchaseListener) {
        this.billingManager = billingManager;
        this.purchaseListener = purchaseListener;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        BillingManager.PurchaseListener listener = this.purchaseListener;
        // A null listener means the setup result is dropped without a trace.
        if (listener != null) {
            listener.onPurchaseResult(this.billingManager, billingResult);
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
    }
}
