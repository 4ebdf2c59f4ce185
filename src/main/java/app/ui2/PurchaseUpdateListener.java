/*
 * Billing listener that wraps each result in a PurchaseResultTask and passes it to runOnUiThread,
 * which runs it at once on the UI thread or otherwise posts it there.
 */
package app.ui2;

import app.billing.PurchaseUtils;
import de.calrenix.poibase.gui.POIbaseMainActivity;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseUpdateListener implements PurchaseUtils.PurchaseResultListener {

    public final POIbaseMainActivity activity;

    public PurchaseUpdateListener(POIbaseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(List purchases, ArrayList products) {
        Runnable task = new PurchaseResultTask(this, purchases, products);
        activity.runOnUiThread(task);
    }
}
