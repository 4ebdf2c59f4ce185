package de.calrenix.poibase.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import app.billing.PurchaseUtils;
import app.routing.AppUtils;
import app.ui2.PremiumClickListener;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.OptionsActivity;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.gui.PremiumActivity;
import de.calrenix.poibase.gui.PremiumFragment;
import de.calrenix.poibase.options.AppStart;
import de.calrenix.poibase.server.PoibaseServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J65: the shop. With no store on the device the in-app query fails, so the shop reports it and
 * does not ask the server for its products; a purchase flow started from the shop ends unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class J65ShopTest {
    @Test
    public void shopWithoutStoreShowsNoProductsAndAPurchaseEndsUnpaid() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            server.products.add(new JSONObject().put("id", 450).put("name", "Pro"));
            POIbaseMainActivity main = AppStart.launcher();
            main.findViewById(R.id.buttonOptions).performClick();
            OptionsActivity options = AppStart.open(OptionsActivity.class);
            AppStart.clickRow(((ListFragment) options.getSupportFragmentManager().findFragmentByTag("options")).getListView(), 100);
            PremiumActivity shop = AppStart.open(PremiumActivity.class);
            PremiumFragment fragment = (PremiumFragment) shop.getFragmentManager().findFragmentByTag("premium");

            assertTrue(AppStart.waitFor(() -> fragment.readyLatch.getCount() == 0));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("mHelper.queryInventoryAsync() failed"));
            assertNull(PurchaseUtils.shopProducts);
            assertFalse(fragment.rootView.findViewById(R.id.buy_cockpit_plus).hasOnClickListeners());

            // the buy button's own listener, as a tap on it would call it once products are listed
            new PremiumClickListener(fragment).onClick(fragment.rootView.findViewById(R.id.buy_cockpit_plus));
            TextView error = fragment.rootView.findViewById(R.id.errorTxt);
            assertTrue(AppStart.waitFor(() -> error.getText().toString().startsWith(shop.getString(R.string.error) + ": ")));
            assertFalse(AppUtils.hasProAccess());
            assertFalse(AppUtils.hasPurchase());
            assertEquals(0, server.purchases.size());
        } finally {
            server.stop();
        }
    }
}
