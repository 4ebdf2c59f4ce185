/*
 * When the button is tapped, starts a six-month premium subscription purchase for the build
 * variant, with results going to the fragment's billing listener. The variant order differs from
 * the navigation listener: variants six and eight are tested before camping.
 */
package app.ui2;

import android.app.Activity;
import android.view.View;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.PremiumFragment;

import app.billing.PurchaseUtils;
import app.routing.AppUtils;

public final class PremiumClickListener implements View.OnClickListener {
    public final PremiumFragment fragment;

    public PremiumClickListener(PremiumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // getActivity returns null once the fragment is detached; the current activity from
        // BaseActivity is then used.
        Activity activity = this.fragment.getActivity();
        if (activity == null) {
            activity = BaseActivity.getCurrentActivity();
        }
        // Checked in this order, so a build matching several variants gets the first product.
        // dialogShown is set only when a purchase starts; if no variant matches, nothing
        // happens.
        if (AppUtils.isVariantSix()) {
            PoibaseApp.dialogShown = true;
            // For example, a variant-six build buys proplus_diesel_6months and never reaches the
            // later checks.
            PurchaseUtils.startPurchase(activity, "proplus_diesel_6months", this.fragment.billingListener);
        } else if (AppUtils.isVariantEight()) {
            PoibaseApp.dialogShown = true;
            PurchaseUtils.startPurchase(activity, "proplus_tankschwein_6months", this.fragment.billingListener);
        } else if (AppUtils.isCampingVersion()) {
            PoibaseApp.dialogShown = true;
            PurchaseUtils.startPurchase(activity, "proplus_camping_6months", this.fragment.billingListener);
        } else if (AppUtils.isVariantTwo()) {
            PoibaseApp.dialogShown = true;
            PurchaseUtils.startPurchase(activity, "proplus_eu_6months", this.fragment.billingListener);
        }
    }
}
