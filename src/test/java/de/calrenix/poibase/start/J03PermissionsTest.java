/*
 * Checks three start-up requests of the launcher, each from a fresh process with the terms already
 * accepted. The first test leaves runtime permissions ungranted, reads the request the launcher
 * made and feeds back a granted result. The other two grant everything, then take away the overlay
 * right or turn on a background autostart. They then follow the dialog's yes button to the system
 * intent it starts, which lastStarted reads from the activity's shadow.
 */
package de.calrenix.poibase.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;
import com.jakewharton.processphoenix.ProcessPhoenix;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.server.PoibaseServer;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import prefs.PreferencesHelper;

/**
 * J03: the launcher asks for the missing runtime permissions, then for the overlay right, and with a
 * background autostart for the exemption from battery optimisation.
 */
@RunWith(RobolectricTestRunner.class)
public class J03PermissionsTest {
    @Test
    public void missingPermissionsAreAskedAndGrantingLocationRestartsTheApp() throws Exception {
        Launch.freshProcess();
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            TestApp.bindWarnerService();
            TestApp.acceptTerms();
            // No grantAll beforehand, so the runtime permissions are missing when the launcher
            // starts.
            Activity main = Launch.launcher().get();

            ShadowActivity.PermissionsRequest req = Shadows.shadowOf(main).getLastRequestedPermission();
            // Request code 4 is the one handed back to onRequestPermissionsResult below.
            assertEquals(4, req.requestCode);
            List<String> asked = Arrays.asList(req.requestedPermissions);
            assertTrue(asked.toString(), asked.contains(Manifest.permission.ACCESS_FINE_LOCATION));
            assertTrue(asked.contains(Manifest.permission.ACTIVITY_RECOGNITION));
            // audio and background location are asked elsewhere, never at start
            assertFalse(asked.contains(Manifest.permission.RECORD_AUDIO));
            assertFalse(asked.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION));

            // Granted before the result is delivered, so the shadow reports them granted when the
            // result arrives.
            Launch.grantAll();
            // A new int array is all zeros, and PackageManager.PERMISSION_GRANTED is 0, so every
            // requested permission is reported granted.
            int[] granted = new int[req.requestedPermissions.length];
            main.onRequestPermissionsResult(4, req.requestedPermissions, granted);
            Intent restart = lastStarted(main);
            assertEquals(ProcessPhoenix.class.getName(), restart.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutOverlayRightTheDialogLeadsToTheSystemSetting() throws Exception {
        Launch.freshProcess();
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            TestApp.bindWarnerService();
            TestApp.acceptTerms();
            Launch.grantAll();
            // Set after grantAll, which turns the overlay right on; the other order would leave it
            // granted.
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
            // the phone's settings app handles the overlay screen
            ComponentName settingsApp = new ComponentName("com.android.settings", "com.android.settings.Overlay");
            // Registering an activity with a matching filter lets the
            // ACTION_MANAGE_OVERLAY_PERMISSION intent with a package: URI resolve on the shadow
            // package manager.
            Shadows.shadowOf(TestApp.app().getPackageManager()).addActivityIfNotPresent(settingsApp);
            IntentFilter filter = new IntentFilter(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            filter.addDataScheme("package");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            Shadows.shadowOf(TestApp.app().getPackageManager()).addIntentFilterForActivity(settingsApp, filter);

            Activity main = Launch.launcher().get();
            // Every runtime permission is granted, so no request was made.
            assertEquals(null, Shadows.shadowOf(main).getLastRequestedPermission());
            // the dialog comes after a 2 s pause on a worker thread
            Launch.waitFor(() -> TestApp.app().getString(R.string.need_systemalert_rights).equals(Launch.latestDialogText()));
            // Asserted again because waitFor returns without failing when its time runs out.
            assertEquals(TestApp.app().getString(R.string.need_systemalert_rights), Launch.latestDialogText());

            Launch.click(R.id.button_yes);
            Intent open = lastStarted(main);
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, open.getAction());
            // The intent points at this app's own entry through a package: URI.
            assertEquals("package:" + TestApp.app().getPackageName(), open.getDataString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withBackgroundAutostartTheBatteryDialogLeadsToTheExemptionRequest() throws Exception {
        Launch.freshProcess();
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            TestApp.bindWarnerService();
            TestApp.acceptTerms();
            Launch.grantAll();
            // a verified purchase has opened the gate; autostart by driving detection is on
            PoibaseApp.getInstance().primaryGate.setUnlocked(true);
            // Mode 1 is stored before launch, so the launcher reads it on start.
            PreferencesHelper.getPreferences(TestApp.app()).edit().putInt("key_autostart_mode", 1).commit();

            Activity main = Launch.launcher().get();
            Launch.waitFor(() -> TestApp.app().getString(R.string.need_systemalert_backgroundservice).equals(Launch.latestDialogText()));
            assertEquals(TestApp.app().getString(R.string.need_systemalert_backgroundservice), Launch.latestDialogText());
            // The message must also mention battery optimisation in the default locale's text.
            assertTrue(Launch.latestDialogText().contains("battery optimisation"));

            Launch.click(R.id.button_yes);
            Intent open = lastStarted(main);
            // The yes button leads to the system request for an exemption from battery
            // optimisation for this package.
            assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, open.getAction());
            assertEquals("package:" + TestApp.app().getPackageName(), open.getDataString());
        } finally {
            server.stop();
        }
    }

    /** The activity started last (Robolectric hands them out newest first). */
    private static Intent lastStarted(Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }
}
