/*
 * When the button is tapped, starts a one-month navigation subscription purchase whose product id
 * depends on the build variant. Results go to the fragment's billing listener.
 */
package app.ui2;

import android.app.Activity;
import android.view.View;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.PremiumFragment;

import app.billing.PurchaseUtils;
import app.routing.AppUtils;

public final class PlusNaviClickListener implements View.OnClickListener {
    public final PremiumFragment fragment;

    public PlusNaviClickListener(PremiumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // dialogShown is set before the variant checks, so it is set even when no variant
        // matches. Camping is checked first, then variants two, six and eight.
        PoibaseApp.dialogShown = true;
        // getActivity returns null once the fragment is detached; the current activity from
        // BaseActivity is then used instead.
        Activity activity = this.fragment.getActivity();
        if (activity == null) {
            activity = BaseActivity.getCurrentActivity();
        }
        if (AppUtils.isCampingVersion()) {
            // For example, a camping build buys proplus_campingnavi_1months even if it matches a
            // later variant too.
            PurchaseUtils.startPurchase(activity, "proplus_campingnavi_1months", this.fragment.billingListener);
        } else if (AppUtils.isVariantTwo()) {
            PurchaseUtils.startPurchase(activity, "proplus_navi_1months", this.fragment.billingListener);
        } else if (AppUtils.isVariantSix()) {
            PurchaseUtils.startPurchase(activity, "proplus_dieselnavi_1months", this.fragment.billingListener);
        } else if (AppUtils.isVariantEight()) {
            PurchaseUtils.startPurchase(activity, "proplus_tankschweinnavi_1months", this.fragment.billingListener);
        }
    }
}
