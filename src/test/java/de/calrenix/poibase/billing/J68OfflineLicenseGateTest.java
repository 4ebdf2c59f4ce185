package de.calrenix.poibase.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.poi.data.PoiApiClient;
import app.ui2.LicenseHelpActivity;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.CheckLicenseActivity;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.options.AppStart;
import de.calrenix.poibase.server.PoibaseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * J68: the offline edition's licence gate. This build is the main edition, whose screens never
 * open the gate, so the test opens CheckLicenseActivity with the intent BaseActivity.onResume
 * uses for the offline edition (request 22381). Without a licence it refuses: it stays open,
 * shows the no-registration text and the help button, and leaving it returns result 1.
 */
@RunWith(RobolectricTestRunner.class)
public class J68OfflineLicenseGateTest {
    @Test
    public void licenceGateRefusesWithoutALicence() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            POIbaseMainActivity main = AppStart.launcher();
            assertTrue(AppStart.waitFor(() -> PoiApiClient.INSTANCE.isLoggedIn(false)));

            ActivityController<CheckLicenseActivity> controller =
                    Robolectric.buildActivity(CheckLicenseActivity.class, new Intent(main, CheckLicenseActivity.class)).setup();
            CheckLicenseActivity gate = controller.get();
            TextView text = gate.findViewById(R.id.checkLicenseTxt);
            assertTrue(AppStart.waitFor(() -> gate.getString(R.string.no_registration_proplus).equals(text.getText().toString())));
            assertFalse(gate.isFinishing());
            View help = gate.findViewById(R.id.button_help_license);
            assertEquals(View.VISIBLE, help.getVisibility());

            help.performClick();
            assertFalse(AppStart.open(LicenseHelpActivity.class).isFinishing());

            gate.onBackPressed();
            assertTrue(gate.isFinishing());
            assertEquals(1, Shadows.shadowOf((Activity) gate).getResultCode());
        } finally {
            server.stop();
        }
    }
}
