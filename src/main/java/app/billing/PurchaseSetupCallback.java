/*
 * Once billing setup reports back, installs a result listener on the manager, resets its purchase
 * cache and starts the subscription purchase query through SubsPurchaseListener. The installed
 * listener toasts every failed status it receives and then forwards the purchases and statuses
 * unchanged to the listener given here. Nothing happens when the manager is null.
 */
package app.billing;

import android.content.Context;
import android.widget.Toast;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseSetupCallback implements BillingManager.PurchaseListener {
    public final Context context;
    public final PurchaseUtils.PurchaseResultListener resultListener;

    public PurchaseSetupCallback(Context context, PurchaseUtils.PurchaseResultListener purchaseResultListener) {
        this.context = context;
        this.resultListener = purchaseResultListener;
    }

    @Override
    public final void onPurchaseResult(BillingManager billingManager, BillingResult purchaseStatus) {
        if (billingManager != null) {
            // Replaces any listener installed earlier on the manager.
            billingManager.listener = new PurchaseUtils.PurchaseResultListener() {
                @Override
                public final void onResult(List<Purchase> list, ArrayList<BillingResult> arrayList) {
                    if (arrayList != null) {
                        for (BillingResult purchaseStatus2 : arrayList) {
                            // Every status whose response code is non-zero is shown as a long
                            // toast with its debug message. The others pass silently.
                            if (purchaseStatus2.getResponseCode() != 0) {
                                String str = purchaseStatus2.getDebugMessage();
                                // With several failures, each status produces its own toast.
                                Toast.makeText(context, str, 1).show();
                            }
                        }
                    }
                    PurchaseUtils.PurchaseResultListener purchaseResultListener = resultListener;
                    // Without a forwarding target, results are only toasted.
                    if (purchaseResultListener != null) {
                        purchaseResultListener.onResult(list, arrayList);
                    }
                }
            };
            // The fresh Inventory is in place before the query, since SubsPurchaseListener later
            // hands manager.purchaseCache to PurchaseSyncTask.
            billingManager.purchaseCache = new Inventory();
            billingManager.billingClient.queryPurchasesAsync("subs", new SubsPurchaseListener(billingManager));
        }
    }
}
