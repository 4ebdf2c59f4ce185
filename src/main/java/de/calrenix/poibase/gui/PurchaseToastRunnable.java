/*
 * Runs after a purchase flow. It asks the activity's content view to redraw, then toasts the first
 * SKU of each purchase whose BillingResult reports code 0. After that it reapplies the activity's
 * map state through the app's mapHolder and clears the icon caches so they are rebuilt.
 */
package de.calrenix.poibase.gui;

import android.view.View;
import android.widget.Toast;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import de.calrenix.poibase.app.PoibaseApp;

import iconcache.IconCaches;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseToastRunnable implements Runnable {
    
    public final List purchases;
    
    public final List statuses;

    public final CockpitActivity activity;

    public PurchaseToastRunnable(CockpitActivity activity, List purchases, ArrayList statuses) {
        this.activity = activity;
        this.purchases = purchases;
        this.statuses = statuses;
    }

    @Override
    public void run() {
        // postInvalidate may be called from any thread and queues a redraw.
        View rootView = this.activity.getWindow().getDecorView().findViewById(16908290);
        if (rootView != null) {
            rootView.postInvalidate();
        }
        // A null or empty purchase list stops here, after the redraw request.
        if (this.purchases != null && this.purchases.size() > 0) {
            String msg = "";
            for (int i = 0; i < this.purchases.size(); i++) {
                // statuses is read by the same index as purchases, so it needs at least as many
                // entries. Only code 0 adds the first SKU, so the toast can show an empty
                // text.
                if (((BillingResult) this.statuses.get(i)).getResponseCode() == 0) {
                    msg = msg + (String) ((Purchase) this.purchases.get(i)).getSkus().get(0) + " ";
                }
            }
            int duration = 1;
            Toast.makeText(this.activity, msg, duration).show();
            // Runs whenever purchases are present, even if none of them succeeded.
            PoibaseApp.getInstance().mapHolder.applyTarget(this.activity.mapState);
            IconCaches.clearCaches(false, true);
        }
    }
}
