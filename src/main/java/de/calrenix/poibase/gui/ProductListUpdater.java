/*
 * Runs after purchases were consumed: it shows a toast with each purchase's result, refreshes map
 * data and clears caches if any purchases were given, and then, once per PremiumFragment, prepares
 * the hotline view and starts billing. The purchases and purchaseResults lists are read by the
 * same index, so they need the same length and order. The one-time setup is guarded by the
 * fragment's ready flag inside a lock on the fragment, so concurrent runs cannot start billing
 * twice.
 */
package de.calrenix.poibase.gui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import app.billing.BillingManager;
import app.billing.InAppPurchaseCallback;
import app.billing.PurchaseUtils;
import iconcache.IconCaches;
import premium.HotlineClickListener;
import app.ui2.PremiumViewUpdater;
import app.routing.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class ProductListUpdater implements Runnable {
    /**
     * owner.outer is the PremiumFragment whose activity shows the toasts and whose views and flag
     * are set up below.
     */
    public final PremiumFragment.ConsumeListener owner;
    public final List purchases;
    public final List purchaseResults;

    @Override
    public final void run() {

        // A null or empty purchase list skips the toasts and the refresh, but not the setup below.
        if (this.purchases != null && this.purchases.size() > 0) {
            for (int i = 0; i < this.purchases.size(); i++) {
                // Status 0 shows the first SKU. Any other status shows the failure text
                // followed by the result message.
                if (((BillingResult) this.purchaseResults.get(i)).getResponseCode() == 0) {
                    Toast.makeText(this.owner.outer.getActivity(),
                            ((Purchase) this.purchases.get(i)).getSkus().get(0), Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(this.owner.outer.getActivity(),
                            this.owner.outer.getString(R.string.str_premiumactivity_consumefailed) + " " +
                                    ((BillingResult) this.purchaseResults.get(i)).getDebugMessage(), Toast.LENGTH_LONG)
                            .show();
                }
            }

            // The refresh and cache clearing happen once after all toasts, and only when at least
            // one purchase was given.
            PoibaseApp.getInstance().mapHolder.refreshAll(null);
            IconCaches.clearCaches(false, true);
        }

        PremiumFragment fragment = owner.outer;
        // Checking and setting ready under the fragment's lock makes the test and the update one
        // step for any code that locks the same fragment.
        synchronized (fragment) {
            if (!fragment.ready) {
                // ready is set before the work, so even if a later step throws, later runs do not
                // repeat the setup.
                fragment.ready = true;
                List allProductIds = new ArrayList();

                if (AppUtils.isVariantTwo()) {
                    allProductIds.add("cockpit_endless");
                    allProductIds.add("cockpit_eu_1years");
                    allProductIds.add("cockpit_eu_2years");
                    allProductIds.add("cockpit_eu_3years");
                    if (!AppUtils.isVariantOneOrFlag()) {
                        allProductIds.add("pharmacy_de_1years");
                        allProductIds.add("pharmacy_de_2years");
                    }
                    allProductIds.add("proplus_eu_3months");
                    allProductIds.add("proplus_eu_2years");
                    allProductIds.add("proplus_eu_1years");
                    allProductIds.add("proplus_eu_6months");
                    allProductIds.add("proplus_navi_12months");
                    allProductIds.add("proplus_navi_1months");
                } else if (AppUtils.isCampingInfoVersion()) {
                    allProductIds.add("proplus_camping_36months");
                    allProductIds.add("proplus_camping_1years");
                    allProductIds.add("proplus_camping_6months");
                    if (AppUtils.isVariantFour()) {
                        allProductIds.add("proplus_campingnavi_12months");
                        allProductIds.add("proplus_campingnavi_1months");
                    }

                } else if (AppUtils.isVariantThreeOrSeven()) {
                    allProductIds.add("proplus_eu_3months");
                    allProductIds.add("proplus_eu_2years");

                } else if (AppUtils.isVariantSix()) {
                    allProductIds.add("proplus_diesel_2years");
                    allProductIds.add("proplus_diesel_1years");
                    allProductIds.add("proplus_diesel_6months");
                    allProductIds.add("proplus_dieselnavi_12months");
                    allProductIds.add("proplus_dieselnavi_1months");
                } else if (AppUtils.isVariantEight()) {
                    allProductIds.add("proplus_tankschwein_1years");
                    allProductIds.add("proplus_tankschwein_6months");
                    allProductIds.add("proplus_tankschweinnavi_12months");
                    allProductIds.add("proplus_tankschweinnavi_1months");
                }


                // A missing hotline view is skipped; with language code en it is hidden, otherwise
                // a tap on it runs HotlineClickListener.
                TextView v = fragment.rootView.findViewById(R.id.phoneHotline);

                if (v != null) {

                    if(AppUtils.getLanguageCode().equals("en")){
                        v.setVisibility(View.GONE);
                    } else {
                        v.setOnClickListener(new HotlineClickListener(fragment));
                    }
                }

                // When the fragment is detached and getActivity gives null, the activity kept in
                // BaseActivity.activityRef is used instead.
                Activity activity = fragment.getActivity();
                if (activity == null) {
                    activity = BaseActivity.activityRef.get();

                }


                PremiumViewUpdater productResultHandler = new PremiumViewUpdater(fragment);
                // Cached shop products are cleared before a new BillingManager is created, whose
                // callback hands product results to a PremiumViewUpdater for this fragment.
                PurchaseUtils.shopProducts = null;
                new BillingManager(activity, new InAppPurchaseCallback(activity, productResultHandler));
            }
        }
    }

    /**
     * Both lists are stored as given; purchases must hold Purchase objects and purchaseResults
     * BillingResult objects, matched by index.
     */
    public ProductListUpdater(PremiumFragment.ConsumeListener owner, List purchases, ArrayList purchaseResults) {
        super();
        this.owner = owner;
        this.purchases = purchases;
        this.purchaseResults = purchaseResults;
    }
};
