package de.calrenix.poibase.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import app.billing.BillingManager;
import app.billing.Inventory;
import app.billing.PurchaseSyncTask;
import app.billing.PurchaseUtils;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.gui.PremiumActivity;
import de.calrenix.poibase.options.AppStart;
import de.calrenix.poibase.server.PoibaseServer;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J67: the purchase sync checks the term of a fixed-term licence (proplus_eu_2years, two years).
 * The purchases are test-only: they are put into the sync's purchase cache as the billing code
 * does after a verified store answer (the real store and signature check are not reachable here).
 */
@RunWith(RobolectricTestRunner.class)
public class J67LicenseExpiryTest {

    private static Purchase twoYearPurchase(int monthsAgo) throws Exception {
        Calendar bought = Calendar.getInstance();
        bought.add(Calendar.MONTH, -monthsAgo);
        JSONObject json = new JSONObject().put("orderId", "GPA.test-" + monthsAgo)
                .put("packageName", "de.calrenix.poibase").put("productId", "proplus_eu_2years")
                .put("purchaseTime", bought.getTimeInMillis()).put("purchaseState", 0)
                .put("purchaseToken", "token-" + monthsAgo).put("acknowledged", true);
        return new Purchase(json.toString(), "test-signature");
    }

    private static void sync(POIbaseMainActivity screen, Purchase purchase) throws Exception {
        Inventory cache = new Inventory();
        cache.putPurchase("proplus_eu_2years", purchase);
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // on its own thread, as SubsPurchaseListener starts it
        Thread sync = new Thread(new PurchaseSyncTask(new BillingManager(screen, null), ok, cache));
        sync.start();
        sync.join(10000);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void expiredTwoYearLicenceShowsTheExpiryDialogAndOneWithinItsTermDoesNot() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            POIbaseMainActivity main = AppStart.launcher();
            BillingManager.licensed = false; // a fresh process has shown no expiry dialog yet
            String expired = main.getString(R.string.licenseExpiredMsg);

            // within its term: taken as the current subscription, no expiry dialog
            sync(main, twoYearPurchase(13));
            assertEquals("GPA.test-13", PurchaseUtils.sourceTable.entries[1].source);
            assertFalse(AppStart.latestDialogText().contains(expired));

            // past its term: the gate stays shut and the expiry dialog offers reactivation in the shop
            sync(main, twoYearPurchase(25));
            assertFalse(PoibaseApp.getInstance().primaryGate.isMonitored());
            assertTrue(AppStart.latestDialogText().contains(expired));
            AppStart.clearStarted();
            ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
            AppStart.started(PremiumActivity.class);
        } finally {
            server.stop();
        }
    }
}
