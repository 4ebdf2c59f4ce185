/*
 * Launches the app, opens the options list, and opens the "more" menu through options row 102.
 * Each screen row is clicked in turn; the activity is built from the intent that the click
 * started, and the test checks that it does not finish at once, with extra checks on the version
 * screen. Rows 4, 5 and 8 are checked by their view intent, their link, or their dialog instead.
 * Last, a saved email and password make the contact row open the app's web view in place of
 * ContactActivity.
 */
package de.calrenix.poibase.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.ContactActivity;
import de.calrenix.poibase.gui.HelpActivity;
import de.calrenix.poibase.gui.LicenseActivity;
import de.calrenix.poibase.gui.MoreActivity;
import de.calrenix.poibase.gui.OptionsActivity;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.gui.PremiumActivity;
import de.calrenix.poibase.gui.PrivacyActivity;
import de.calrenix.poibase.gui.VersionActivity;
import de.calrenix.poibase.gui.VersionActivityWebView;
import de.calrenix.poibase.gui.WebViewPoibase;
import de.calrenix.poibase.options.AppStart;
import de.calrenix.poibase.server.PoibaseServer;
import prefs.PreferencesHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** J74: each entry of the "more" menu opens its screen (or its web page). */
@RunWith(RobolectricTestRunner.class)
public class J74MoreMenuTest {
    @Test
    public void eachMoreEntryOpensItsScreen() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            POIbaseMainActivity main = AppStart.launcher();
            main.findViewById(R.id.buttonOptions).performClick();
            OptionsActivity options = AppStart.open(OptionsActivity.class);
            AppStart.clickRow(((ListFragment) options.getSupportFragmentManager().findFragmentByTag("options")).getListView(), 102);
            MoreActivity more = AppStart.open(MoreActivity.class);
            ListView list = ((ListFragment) more.getSupportFragmentManager().findFragmentByTag("more")).getListView();

            // LinkedHashMap keeps insertion order, so the rows are clicked in ascending order.
            Map<Integer, Class<? extends Activity>> screens = new LinkedHashMap<>();
            screens.put(0, PremiumActivity.class);
            screens.put(1, HelpActivity.class);
            screens.put(3, ContactActivity.class);
            screens.put(6, LicenseActivity.class);
            screens.put(7, VersionActivity.class);
            screens.put(9, PrivacyActivity.class);
            for (Map.Entry<Integer, Class<? extends Activity>> e : screens.entrySet()) {
                // Started intents are cleared before each click, so the intent looked up next
                // comes from this row only.
                AppStart.clearStarted();
                AppStart.clickRow(list, e.getKey());
                // Robolectric records started activities but does not launch them, so each screen
                // is built here from its recorded intent.
                Activity screen = Robolectric.buildActivity(e.getValue(), AppStart.started(e.getValue())).setup().get();
                ShadowLooper.idleMainLooper();
                // A screen that closes itself during setup would already be finishing; the class
                // name is the failure message.
                assertFalse(e.getValue().getSimpleName(), screen.isFinishing());
                if (screen instanceof VersionActivity) {
                    // the manifest's version
                    assertTrue(((android.widget.TextView) screen.findViewById(R.id.version_txt)).getText().toString().contains(" Version 1.0-1\n"));
                    // the version screen's button opens the map data copyright text
                    screen.findViewById(R.id.openLicenseHere).performClick();
                    // The web view built from the version screen's button must stay open.
                    assertFalse(AppStart.open(VersionActivityWebView.class).isFinishing());
                }
                // Each screen is finished before the next row is clicked.
                screen.finish();
            }

            AppStart.clickRow(list, 4);
            // Row 4 leaves the app with a plain view intent, which is read from the application's
            // shadow.
            assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(TestApp.app()).getNextStartedActivity().getAction());
            AppStart.clickRow(list, 5);
            // Row 5's intent must point to a Facebook page.
            assertTrue(Shadows.shadowOf(TestApp.app()).getNextStartedActivity().getDataString().contains("facebook"));
            AppStart.clickRow(list, 8);
            // Row 8 shows a dialog titled with the analytics string instead of starting a screen.
            assertTrue(AppStart.latestDialogText().contains(more.getString(R.string.str_morefragment_analyticstitle)));

            // with a saved account, contact opens the support page in the app's web view
            PreferencesHelper.getPreferences(more).edit().putString("key_settings_email", "anna@example.org")
                    .putString("key_settings_password", "secret").commit();
            // Row 3 is clicked again now that an account is saved. This time it must start
            // WebViewPoibase with the contact title as an extra.
            AppStart.clearStarted();
            AppStart.clickRow(list, 3);
            Intent web = AppStart.started(WebViewPoibase.class);
            assertEquals(more.getString(R.string.contact_title), web.getStringExtra("title"));
            assertFalse(Robolectric.buildActivity(WebViewPoibase.class, web).setup().get().isFinishing());
        } finally {
            // Runs in finally so the server is stopped even when an assertion fails.
            server.stop();
        }
    }
}
