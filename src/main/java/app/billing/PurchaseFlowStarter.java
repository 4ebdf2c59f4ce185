package app.billing;

import android.app.Activity;
import android.app.Fragment;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.PremiumFragment;

import java.util.ArrayList;

import y1.p_2;
import y1.v_2;
import y1.w_2;
import y1.y;

/**
 * Starts a subscription purchase for one sku once billing setup is done. Errors go to the errorTxt
 * view when the screen has one, otherwise to a toast.
 */
public final class PurchaseFlowStarter implements BillingManager.PurchaseListener {
    public final Activity activity;
    public final String sku;
    public final PurchaseUtils.PremiumCallback premiumCallback;

    public PurchaseFlowStarter(Activity activity, String str, PremiumFragment.PurchaseCallback purchaseCallback) {
        this.activity = activity;
        this.sku = str;
        this.premiumCallback = purchaseCallback;
    }

    @Override
    public final void onPurchaseResult(BillingManager billingManager, y1.f_2 purchaseStatus) {
        // Installed before the details query, so results of the flow launched afterwards reach
        // this callback.
        billingManager.callback = new BillingManager.BillingCallback() {
            @Override
            public final void onBillingResult(final y1.f_2 purchaseStatus2) {
                // The error is shown only for a non-zero a and an existing activity. The premium
                // callback below runs in every case.
                if (purchaseStatus2.a != 0 && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            TextView textView = (TextView) activity.findViewById(R.id.errorTxt);
                            if (textView != null) {
                                textView.setText(activity.getString(R.string.error) + ": " + purchaseStatus2.b);
                                return;
                            }
                            Toast.makeText(activity, "mHelper.launchPurchaseFlow() failed -> " + purchaseStatus2.b, 1).show();
                        }
                    });
                }
                PurchaseUtils.PremiumCallback callback = premiumCallback;
                if (callback != null) {
                    PremiumFragment.PurchaseCallback purchaseCallback = (PremiumFragment.PurchaseCallback) callback;
                    // Hides the progress indicator only while the fragment is still attached to an
                    // activity.
                    PoibaseApp.dialogShown = false;
                    e0.a_2[] activations = PurchaseUtils.prices;
                    Fragment fragment = purchaseCallback.fragment;
                    if (fragment.getActivity() != null) {
                        ((BaseActivity) fragment.getActivity()).showProgress(false);
                    }
                }
            }
        };
        // A one-element list holding the sku. An empty sku throws IllegalArgumentException below
        // instead of reporting through hostActivity.
        ArrayList arrayList = new ArrayList();
        arrayList.add(this.sku);
        ArrayList arrayList2 = new ArrayList(arrayList);
        y1.c_2 billingClient = billingManager.billingClient;
        HostActivity hostActivity = new HostActivity(billingManager, activity);
        // If the client is not ready, hostActivity gets v_2.k at once and no query starts.
        if (!billingClient.h()) {
            hostActivity.a(v_2.k, null);
        } else if (TextUtils.isEmpty("subs")) {
            x2.i_2.f("BillingClient", "Please fix the input params. SKU type can't be empty.");
            hostActivity.a(v_2.e, null);
        } else {
            ArrayList arrayList3 = new ArrayList();
            for (String str : (ArrayList<String>) arrayList2) {
                if (TextUtils.isEmpty(str)) {
                    throw new IllegalArgumentException("SKU must be set.");
                }
                arrayList3.add(new w_2(str));
            }
            // The query gets a 30000 ms timeout. A null return means it was not scheduled, and
            // hostActivity gets billingClient.m() instead.
            if (billingClient.n(new y(billingClient, "subs", arrayList3, hostActivity), 30000L, new p_2(1, hostActivity), billingClient.k()) == null) {
                hostActivity.a(billingClient.m(), null);
            }
        }
    }
}
