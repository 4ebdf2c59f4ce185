/*
 * Starts a local test server, points the app at it and opens the options screen from the main
 * screen, then runs the purchase sync itself with a listener that records its result. The test
 * thread polls until the listener has fired, then checks that no purchase list came back, that
 * none of the three gates is monitored, that there is no PRO access and that the server recorded
 * no purchase. The server is stopped in finally, even when an assertion fails.
 */
package de.calrenix.poibase.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import app.billing.BillingManager;
import app.billing.PurchaseUtils;
import app.routing.AppUtils;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.OptionsActivity;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.options.AppStart;
import de.calrenix.poibase.server.PoibaseServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J64: every screen syncs the purchases on resume through the billing stand-in, which answers
 * that nothing was bought; the sync ends and nothing is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class J64PurchaseSyncTest {
    @Test
    public void purchaseSyncOnAScreenFindsNothingPaid() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            // Done before any screen is launched, so the screens send their requests on start to
            // this server.
            TestApp.pointAt(server);
            POIbaseMainActivity main = AppStart.launcher();
            main.findViewById(R.id.buttonOptions).performClick();
            OptionsActivity options = AppStart.open(OptionsActivity.class);

            // the same sync the screen ran in onResume, with a listener to see where it ends
            AtomicReference<Object[]> answer = new AtomicReference<>();
            BillingManager.launch(options, new PurchaseUtils.PurchaseResultListener() {
                @Override
                public void onResult(List<Purchase> purchases, ArrayList<BillingResult> results) {
                    // Both arguments go into one array, so a single non-null check shows that the
                    // callback ran, even when purchases is null.
                    answer.set(new Object[]{purchases, results});
                }
            });
            // The assertion fails if the callback does not arrive before waitFor gives up; index 0
            // holds the purchases argument.
            assertTrue(AppStart.waitFor(() -> answer.get() != null));
            assertNull(answer.get()[0]);

            PoibaseApp app = PoibaseApp.getInstance();
            assertFalse(app.primaryGate.isMonitored());
            assertFalse(app.secondaryGate.isMonitored());
            assertFalse(app.tertiaryGate.isMonitored());
            assertFalse(AppUtils.hasProAccess());
            assertTrue(server.purchases.isEmpty());
        } finally {
            server.stop();
        }
    }
}
