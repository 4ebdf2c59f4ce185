/*
 * Registers three products on a local server, walks from the main screen through the options list
 * into the shop, and waits until the shop fragment reports that it is ready. It then checks the
 * loaded product array, the label and listener of the buy buttons, and the failing purchase. The
 * fragment's readyLatch orders the steps, because the product and button checks only hold after
 * set-up. The error text is awaited because the purchase fails asynchronously after the click.
 */
package de.calrenix.poibase.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import app.billing.PurchaseUtils;
import app.routing.AppUtils;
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

/**
 * J65: the shop. The billing stand-in answers that nothing was bought, so the shop asks the server
 * for its products 462 and 450 (the third one here stays out) and its buy buttons come alive;
 * "Buy PRO+" ends unpaid, as the stand-in store sells nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class J65ShopTest {
    @Test
    public void shopListsItsProductsAndBuyProPlusEndsUnpaid() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            // All three products have the same price and shape, so only the shop's own selection
            // decides which of them are listed.
            for (int id : new int[]{462, 450, 515}) {
                server.addProduct(new JSONObject().put("id", id).put("price", 9.99)
                        .put("google_play_store", new JSONObject().put("id", "sku" + id))
                        .put("name", new JSONObject().put("en", "Product " + id)));
            }
            POIbaseMainActivity main = AppStart.launcher();
            main.findViewById(R.id.buttonOptions).performClick();
            OptionsActivity options = AppStart.open(OptionsActivity.class);
            AppStart.clickRow(((ListFragment) options.getSupportFragmentManager().findFragmentByTag("options")).getListView(), 100);
            PremiumActivity shop = AppStart.open(PremiumActivity.class);
            // The shop fragment is looked up through the platform fragment manager under the tag
            // "premium", not the support manager used for the options list.
            PremiumFragment fragment = (PremiumFragment) shop.getFragmentManager().findFragmentByTag("premium");

            // shopProducts and the buttons are filled in during set-up, so every assertion below
            // depends on this wait.
            assertTrue(AppStart.waitFor(() -> fragment.readyLatch.getCount() == 0));
            // A length of 2, with "Product 450" at index 1, shows that 462 and 450 keep their
            // order and 515 is left out.
            assertEquals(2, PurchaseUtils.shopProducts.length);
            assertEquals("Product 450", PurchaseUtils.shopProducts[1].translations.get("en"));
            Button buyProPlus = fragment.rootView.findViewById(R.id.buy_cockpit_plus);
            assertEquals("Buy PRO+", buyProPlus.getText().toString());
            assertTrue(buyProPlus.hasOnClickListeners());
            assertTrue(fragment.rootView.findViewById(R.id.buy_cockpit_plus_navi).hasOnClickListeners());

            buyProPlus.performClick();
            TextView error = fragment.rootView.findViewById(R.id.errorTxt);
            // The wait matches only the prefix, the localized error word followed by ": ", because
            // the rest of the message comes from the failed purchase.
            assertTrue(AppStart.waitFor(() -> error.getText().toString().startsWith(shop.getString(R.string.error) + ": ")));
            assertFalse(AppUtils.hasProAccess());
            assertFalse(AppUtils.hasPurchase());
            assertEquals(0, server.purchases.size());
        } finally {
            server.stop();
        }
    }
}
