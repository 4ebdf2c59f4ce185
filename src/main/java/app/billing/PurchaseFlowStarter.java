/*
 * Once billing setup reports back, installs a billing callback on the manager and then queries
 * subscription details for the single SKU given to the constructor. The query result goes to a
 * HostActivity built from the manager and activity. The installed callback shows any error in the
 * activity's errorTxt view or as a toast, resets PoibaseApp.dialogShown and hides the progress
 * indicator of the premium fragment's activity.
 */
package app.billing;

import android.app.Activity;
import android.app.Fragment;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import activation.Activation;
import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.PremiumFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;

public final class PurchaseFlowStarter implements BillingManager.PurchaseListener {
    public final Activity activity;
    public final String sku;
    /**
     * Typed as PremiumCallback but filled only from a PremiumFragment.PurchaseCallback in the
     * constructor, so the cast back in the billing callback cannot fail.
     */
    public final PurchaseUtils.PremiumCallback premiumCallback;

    public PurchaseFlowStarter(Activity activity, String str, PremiumFragment.PurchaseCallback purchaseCallback) {
        this.activity = activity;
        this.sku = str;
        this.premiumCallback = purchaseCallback;
    }

    @Override
    public final void onPurchaseResult(BillingManager billingManager, BillingResult purchaseStatus) {
        // Set before the query starts, so the callback is in place for anything that follows; it
        // replaces any callback installed earlier.
        billingManager.callback = new BillingManager.BillingCallback() {
            @Override
            public final void onBillingResult(final BillingResult purchaseStatus2) {
                // The error is shown only for a non-zero response code and an existing activity.
                // The premium callback below runs in every case.
                if (purchaseStatus2.getResponseCode() != 0 && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            // The errorTxt view is used when the current layout has one; otherwise
                            // the message falls back to a toast.
                            TextView textView = (TextView) activity.findViewById(R.id.errorTxt);
                            if (textView != null) {
                                textView.setText(activity.getString(R.string.error) + ": " + purchaseStatus2.getDebugMessage());
                                return;
                            }
                            Toast.makeText(activity, "mHelper.launchPurchaseFlow() failed -> " + purchaseStatus2.getDebugMessage(), 1).show();
                        }
                    });
                }
                PurchaseUtils.PremiumCallback callback = premiumCallback;
                if (callback != null) {
                    PremiumFragment.PurchaseCallback purchaseCallback = (PremiumFragment.PurchaseCallback) callback;
                    // Reset whatever the response code was, alongside hiding the progress
                    // indicator.
                    PoibaseApp.dialogShown = false;
                    Activation[] activations = PurchaseUtils.prices;
                    Fragment fragment = purchaseCallback.fragment;
                    // Skipped when the fragment is no longer attached; when it is, its activity is
                    // cast to BaseActivity.
                    if (fragment.getActivity() != null) {
                        ((BaseActivity) fragment.getActivity()).showProgress(false);
                    }
                }
            }
        };
        ArrayList arrayList = new ArrayList();
        arrayList.add(this.sku);
        // A one-element copy of the SKU list is what the query parameters get.
        ArrayList arrayList2 = new ArrayList(arrayList);
        BillingClient billingClient = billingManager.billingClient;
        HostActivity hostActivity = new HostActivity(billingManager, activity);
        for (String str : (ArrayList<String>) arrayList2) {
            // TextUtils.isEmpty is true for null and "", so a null or empty SKU throws
            // IllegalArgumentException before any query is issued.
            if (TextUtils.isEmpty(str)) {
                throw new IllegalArgumentException("SKU must be set.");
            }
        }
        // If the client is not ready, hostActivity gets SERVICE_DISCONNECTED at once and no query
        // starts; otherwise the query runs with the library's timeout.
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(arrayList2).setType("subs").build(), hostActivity);
    }
}
