/*
 * Takes a fresh start to the terms screen and checks both answers: accepting stores 2 and lets the
 * launcher carry on, refusing stores nothing and the launcher finishes when it comes back.
 * openTerms leaves the terms unaccepted and stops the launcher behind the terms activity. It keeps
 * the launcher's controller in main so each test can restart it afterwards.
 */
package de.calrenix.poibase.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.LicenseActivity;
import de.calrenix.poibase.server.PoibaseServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import prefs.PreferencesHelper;

/** J02: the first start shows the terms of use; accepting stores 2 and goes on, refusing closes the app. */
@RunWith(RobolectricTestRunner.class)
public class J02TermsOfUseTest {
    private ActivityController<Activity> main;

    private Activity openTerms(PoibaseServer server) throws Exception {
        Launch.freshProcess();
        TestApp.pointAt(server);
        TestApp.bindWarnerService();
        Launch.grantAll();
        main = Launch.launcher();
        // Pausing and stopping the launcher matches the terms activity covering it;
        // restart().resume() later brings it back.
        main.pause().stop();
        Activity terms = Launch.next(main.get()).get();
        assertEquals(LicenseActivity.class, terms.getClass());
        assertEquals(View.VISIBLE, terms.findViewById(R.id.accept_license_btns).getVisibility());
        // More than 100 characters shows the real text was loaded, not an empty view.
        assertTrue(((TextView) terms.findViewById(R.id.LicenseTxt)).getText().length() > 100);
        return terms;
    }

    @Test
    public void acceptingStoresTheAnswerAndTheMapStaysOpen() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            Activity terms = openTerms(server);
            terms.findViewById(R.id.button_yes).performClick();
            assertTrue(terms.isFinishing());
            assertEquals(2, PreferencesHelper.getPreferences(terms).getInt("key_settings_license_accepted", 0));

            main.restart().resume();
            assertFalse(main.get().isFinishing());
            // After an accepted answer the resumed launcher starts no further activity.
            assertNull(Shadows.shadowOf(main.get()).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    @Test
    public void refusingStoresNothingAndClosesTheApp() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            Activity terms = openTerms(server);
            terms.findViewById(R.id.button_no).performClick();
            assertTrue(terms.isFinishing());
            // Refusing writes no key at all, not even a 0.
            assertFalse(PreferencesHelper.getPreferences(terms).contains("key_settings_license_accepted"));

            main.restart().resume();
            // The launcher closes itself when it comes back to a refused answer.
            assertTrue(main.get().isFinishing());
        } finally {
            server.stop();
        }
    }
}
