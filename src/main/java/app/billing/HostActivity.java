package app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Receives the details of the sku to buy and launches the store's purchase flow on the activity.
 * A failed query goes to the manager's callback; a failed flow reaches it through
 * BillingManager.onPurchasesUpdated.
 */
public final class HostActivity implements SkuDetailsResponseListener {
    public final BillingManager billingManager;
    public final Activity activity;

    public HostActivity(BillingManager billingManager, Activity activity) {
        this.billingManager = billingManager;
        this.activity = activity;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        if (billingResult.getResponseCode() != 0 || list == null || list.isEmpty()) {
            BillingManager.BillingCallback callback = this.billingManager.callback;
            if (callback != null) {
                callback.onBillingResult(billingResult);
            }
            return;
        }
        this.billingManager.billingClient.launchBillingFlow(this.activity,
                BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build());
    }
}
