/*
 * Starts the launcher with a chosen number of earlier starts in the saved settings, then checks
 * which prompt comes up and where its yes button leads. start writes the counter before the launch
 * and waits until any app dialog shows. Each test therefore reads the first prompt from a settled
 * launcher.
 */
package de.calrenix.poibase.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.OptionsDetailsActivity;
import de.calrenix.poibase.server.PoibaseServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import prefs.PreferencesHelper;

/** J04: the start counter in the saved settings decides which prompt the launcher shows. */
@RunWith(RobolectricTestRunner.class)
public class J04StartPromptsTest {
    private Activity start(PoibaseServer server, int earlierStarts) throws Exception {
        Launch.freshProcess();
        TestApp.pointAt(server);
        TestApp.bindWarnerService();
        TestApp.acceptTerms();
        Launch.grantAll();
        // Written before launch; J01AppStartTest shows the launcher reading this counter and
        // adding one.
        PreferencesHelper.getPreferences(TestApp.app()).edit().putInt("key_app_started", earlierStarts).commit();
        Activity main = Launch.launcher().get();
        Launch.waitFor(() -> Launch.latestDialogText() != null);
        return main;
    }

    @Test
    public void everyTenthStartAsksForARatingThatLeadsToTheStore() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            // Nine earlier starts make this the tenth.
            Activity main = start(server, 9);
            assertEquals(main.getString(R.string.satisfied_with_app), Launch.latestDialogText());
            Launch.click(R.id.button_yes);
            // Answering yes to being satisfied leads to a second prompt asking for a rating.
            assertEquals(main.getString(R.string.str_poibasemainactivity_rateapp), Launch.latestDialogText());
            Launch.click(R.id.button_yes);
            Intent store = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
            // Status 1 is stored once the store link has been opened.
            assertEquals(1, PreferencesHelper.getPreferences(main).getInt("key_review_status", 0));
        } finally {
            server.stop();
        }
    }

    @Test
    public void everyThirdStartOffersTheDieselSetting() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            // Eight earlier starts make this the ninth, a multiple of three but not of ten.
            Activity main = start(server, 8);
            assertEquals(main.getString(R.string.activate_diesel_setting_now), Launch.latestDialogText());
            Launch.click(R.id.button_yes);
            Intent settings = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(OptionsDetailsActivity.class.getName(), settings.getComponent().getClassName());
            assertEquals(13, settings.getIntExtra("ITEM", 0));
            long third = PreferencesHelper.getPreferences(main).getLong("key_abstract_flag_3rd", 0);
            // Only bit 256 of the third flag word is checked; other bits may hold anything.
            assertEquals(256L, third & 256L);
        } finally {
            server.stop();
        }
    }
}
