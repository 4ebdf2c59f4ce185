/*
 * Runs on the UI thread after a billing result. It invalidates the activity's window. When
 * purchases arrived, it toasts the product ids of the successful ones, refreshes the map and
 * clears the icon caches.
 */
package app.ui2;

import android.view.View;
import android.widget.Toast;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import de.calrenix.poibase.app.PoibaseApp;

import iconcache.IconCaches;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseResultTask implements Runnable {

    public final PurchaseUpdateListener host;

    public final List purchases;

    public final List products;

    public PurchaseResultTask(PurchaseUpdateListener host, List purchases, ArrayList products) {
        this.host = host;
        this.purchases = purchases;
        this.products = products;
    }

    @Override
    public void run() {
        View v = host.activity.getWindow().getDecorView();
        if (v != null) {
            v.postInvalidate();
        }
        if (purchases != null && purchases.size() > 0) {
            String productID = "";
            for (int i = 0; i < purchases.size(); i++) {
                // products holds one BillingResult per purchase at the same index and must be at
                // least as long. Only response code 0 adds the purchase's first SKU plus a space;
                // for example, two successful purchases x and y give "x y ".
                if (((BillingResult) products.get(i)).getResponseCode() == 0) {
                    String productID2 = (String) ((Purchase) purchases.get(i)).getSkus().get(0);
                    productID = productID + productID2 + " ";
                }
            }
            // Duration 1 is LENGTH_LONG; the toast appears even when no purchase succeeded and the
            // text is empty.
            Toast.makeText(host.activity, productID, 1).show();
            PoibaseApp.getInstance().mapHolder.refreshAll(host.activity.mapState);
            IconCaches.clearCaches(false, true);
        }
    }
}
