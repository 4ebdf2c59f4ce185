/*
 * Runs the app on a German device configuration and checks its German labels. It then picks the
 * second choice of two settings items, confirms the restart and simulates the new process. The
 * restart shows only as the ProcessPhoenix intent. The test then resets statics with freshProcess,
 * clears the app's initialized flag and launches again, so the launcher reads the stored choices
 * as on a cold start. chooseSecond finds a settings row by its sortOrder and answers its choice
 * dialog.
 */
package de.calrenix.poibase.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import app.routing.AppUtils;
import com.jakewharton.processphoenix.ProcessPhoenix;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.CockpitActivity;
import de.calrenix.poibase.gui.MoreFragment2;
import de.calrenix.poibase.gui.OptionsDetailsActivity;
import de.calrenix.poibase.server.PoibaseServer;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** J06: on a German phone the app runs in German until English / mph are chosen in the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class J06LanguageUnitsTest {
    @Test
    public void choosingEnglishAndMphInTheSettingsSwitchesTheAppAfterItsRestart() throws Exception {
        Launch.freshProcess();
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            TestApp.bindWarnerService();
            TestApp.acceptTerms();
            Launch.grantAll();
            // ITEM 17 selects the settings page that holds items 914 and 915.
            Intent page = new Intent(TestApp.app(), OptionsDetailsActivity.class).putExtra("ITEM", 17);
            FragmentActivity options = (FragmentActivity) Robolectric.buildActivity(OptionsDetailsActivity.class, page).setup().get();
            ShadowLooper.idleMainLooper();
            // The de-rDE qualifiers make Germany the first locale of the activity's configuration.
            assertEquals(Locale.GERMANY, options.getResources().getConfiguration().getLocales().get(0));
            assertEquals("de", AppUtils.getLanguageCode());
            // A cockpit built now shows its labels in German before anything is changed.
            Activity deCockpit = Robolectric.buildActivity(CockpitActivity.class, new Intent(options, CockpitActivity.class)).setup().get();
            assertEquals("Blitzer melden", ((TextView) deCockpit.findViewById(R.id.btn_report)).getText().toString());
            // the labels of the cockpit and its navigation bar come in German too
            assertEquals("Ton", ((TextView) deCockpit.findViewById(R.id.btnSound)).getText().toString());
            assertEquals("POIs aus", ((TextView) deCockpit.findViewById(R.id.off_button)).getText().toString());
            assertEquals("Kategorien", ((TextView) deCockpit.findViewById(R.id.select_categories)).getText().toString());
            assertEquals("Karte", ((TextView) deCockpit.findViewById(R.id.buttonMap)).getText().toString());

            // Item 915 is chosen before 914; after both, a confirm dialog is open for the yes
            // click below.
            chooseSecond(options, 915);
            chooseSecond(options, 914);
            Launch.click(R.id.button_yes); // language change needs new data and a restart
            // Polls until the options activity has started something, then checks that it is the
            // ProcessPhoenix restart.
            Launch.waitFor(() -> Shadows.shadowOf(options).peekNextStartedActivity() != null);
            assertEquals(ProcessPhoenix.class.getName(), Shadows.shadowOf(options).getNextStartedActivity().getComponent().getClassName());

            // the restarted process: new statics, a new start of the app
            Launch.freshProcess();
            ((PoibaseApp) TestApp.app()).initialized = false;
            // With statics reset and initialized cleared, this launch reads the stored choices as
            // a cold start would.
            Activity main = Launch.launcher().get();
            // The stored choice switches the locale from Germany to the US and the language code
            // to en.
            assertEquals(Locale.US, main.getResources().getConfiguration().getLocales().get(0));
            assertEquals("en", AppUtils.getLanguageCode());
            Activity cockpit = Robolectric.buildActivity(CockpitActivity.class, new Intent(main, CockpitActivity.class)).setup().get();
            // The speed unit label now reads mph.
            assertEquals("mph", ((TextView) cockpit.findViewById(R.id.kmh)).getText().toString());
        } finally {
            server.stop();
        }
    }

    /** Clicks the settings item with the given number and picks the second choice of its dialog. */
    private static void chooseSecond(FragmentActivity options, int item) {
        ListFragment list = (ListFragment) options.getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        ListView view = list.getListView();
        // -1 marks not found; the loop keeps the last matching row, not the first.
        int pos = -1;
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            Object o = view.getAdapter().getItem(i);
            if (o instanceof MoreFragment2.MoreItem && ((MoreFragment2.MoreItem) o).sortOrder == item) pos = i;
        }
        // A miss passes null and fails with the item number as its message.
        assertNotNull("item " + item, pos >= 0 ? pos : null);
        view.performItemClick(view.getAdapter().getView(pos, null, view), pos, view.getAdapter().getItemId(pos));
        // latestMenu returns the choice dialog the row click opened.
        AlertDialog choice = de.calrenix.poibase.TestApp.latestMenu();
        // Index 1 is the second row, since rows count from 0.
        Shadows.shadowOf(choice).clickOnItem(1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains work posted by the confirm so the stored value and any follow-up dialog exist
        // before the next step.
        ShadowLooper.idleMainLooper();
    }
}
