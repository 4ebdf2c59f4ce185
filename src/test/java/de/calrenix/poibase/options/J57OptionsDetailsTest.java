/*
 * Opens settings detail pages the way a user reaches them: launcher, options button, options-list
 * row, then the detail page. On each page the test changes a value in the dialog that one of its
 * rows opens. It then checks both what was stored and what the code reading that value now
 * returns. Each test starts its own server and stops it in finally. The clicks run through
 * AppStart, so every step fails with an AssertionError if the expected activity was not started.
 */
package de.calrenix.poibase.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.fragment.app.ListFragment;

import com.here.android.mpa.routing.RouteOptions;

import app.routing.RouteManager;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.OptionsActivity;
import de.calrenix.poibase.gui.OptionsDetailsActivity;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.server.PoibaseServer;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.settings.values.petrol.CacheMaxForecastMeters;
import de.calrenix.poibase.settings.values.petrol.RefreshBestPetrolStationsMinutes;
import de.calrenix.poibase.settings.values.routing.RouteProfile;
import prefs.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J57: on the detail pages an enum radio, a range slider and a checkbox are changed, saved and read
 * back by the code that uses them; pro-locked values stay locked without a purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class J57OptionsDetailsTest {

    /**
     * sortOrder picks the options-list row. The returned page is the OptionsDetailsActivity that
     * the row's tap started.
     */
    private static OptionsDetailsActivity openPage(int sortOrder) {
        POIbaseMainActivity main = AppStart.launcher();
        main.findViewById(R.id.buttonOptions).performClick();
        OptionsActivity options = AppStart.open(OptionsActivity.class);
        AppStart.clickRow(((ListFragment) options.getSupportFragmentManager().findFragmentByTag("options")).getListView(), sortOrder);
        return AppStart.open(OptionsDetailsActivity.class);
    }

    private static ListView pageList(OptionsDetailsActivity page) {
        // The detail page's rows live in the ListFragment with id list_fragment, not in a fragment
        // found by tag.
        return ((ListFragment) page.getSupportFragmentManager().findFragmentById(R.id.list_fragment)).getListView();
    }

    @Test
    public void routeProfileRadioSavesPedestrianAndKeepsTruckLocked() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            OptionsDetailsActivity page = openPage(13);
            AppStart.clickRow(pageList(page), 1301);
            AlertDialog radio = TestApp.latestMenu();
            ListView rows = radio.getListView();

            // truck (row 3) is locked without a purchase: the pro dialog shows, the choice stays
            Shadows.shadowOf(rows).performItemClick(3);
            ShadowLooper.idleMainLooper();
            assertTrue(AppStart.latestDialogText().contains(page.getString(R.string.str_setting_pro_plus_navi)));
            assertEquals(0, RouteProfile.getInstance().pending.get());

            // Row 1 is only pending until the positive button commits it.
            Shadows.shadowOf(rows).performItemClick(1);
            radio.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();

            // The profile is stored as an int under the RouteProfile class name. A default of -1
            // makes a missing key fail the assertion rather than match.
            assertEquals(1, PreferencesHelper.getPreferences(page).getInt(RouteProfile.class.getName(), -1));
            // Stored value 1 reaches routing: buildRouteOptions turns it into the pedestrian
            // transport mode.
            assertEquals(RouteOptions.TransportMode.PEDESTRIAN, RouteManager.buildRouteOptions(page).getTransportMode());
            // Saving a free profile leaves truck locked.
            assertTrue(RouteProfile.getInstance().isLocked(3));
        } finally {
            server.stop();
        }
    }

    @Test
    public void petrolSliderKeepsItsProBoundAndSavesAndTheCheckboxReachesTheSearch() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            OptionsDetailsActivity page = openPage(14);

            // 1418: reload interval and best-station refresh minutes (second slider, 10..30 without pro)
            AppStart.clickRow(pageList(page), 1418);
            // Row 1418 opens a dialog with two sliders, and the second slider holds the
            // best-station refresh minutes.
            AlertDialog sliders = ShadowAlertDialog.getLatestAlertDialog();
            SeekBar minutes = sliders.findViewById(R.id.settingsintslider2);
            // A drag to 5 lands below the free range of 10..30. The progress ends at 10 and the
            // pro dialog shows.
            drag(minutes, 5);
            assertEquals(10, minutes.getProgress());
            assertTrue(AppStart.latestDialogText().contains(page.getString(R.string.str_setting_pro_plus)));
            // 20 lies inside 10..30, so it stays as dragged and is saved when the positive button
            // is clicked.
            drag(minutes, 20);
            sliders.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            SharedPreferences prefs = PreferencesHelper.getPreferences(page);
            assertEquals(20, prefs.getInt(RefreshBestPetrolStationsMinutes.class.getName(), -1));
            // The same 20 must come back both from the raw preference and from the setting object
            // that the rest of the code reads.
            assertEquals(20, (int) RefreshBestPetrolStationsMinutes.getInstance().getValue());

            // 1417: the forecast dialog's first checkbox limits the petrol search to the route
            assertFalse(CacheMaxForecastMeters.getInstance().getDontShow(true));
            AppStart.clickRow(pageList(page), 1417);
            AlertDialog forecast = ShadowAlertDialog.getLatestAlertDialog();
            ((CheckBox) forecast.findViewById(R.id.alwaysdontshow)).setChecked(true);
            forecast.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(CacheMaxForecastMeters.getInstance().getDontShow(true));
        } finally {
            server.stop();
        }
    }

    @Test
    public void detailedGuidanceRowsMatchWhatTheyStore() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            OptionsDetailsActivity page = openPage(13);
            AppStart.clickRow(pageList(page), 1323);
            // Row 1323 opens a nested detail page, taken from the started intents like the first
            // one.
            OptionsDetailsActivity guidance = AppStart.open(OptionsDetailsActivity.class);
            AppStart.clickRow(pageList(guidance), 1328);
            AlertDialog dialog = TestApp.latestMenu();
            ListView rows = dialog.getListView();
            // neither detailed guidance is set, and the checked row says so
            assertEquals(guidance.getString(R.string.for_none), rows.getItemAtPosition(rows.getCheckedItemPosition()));

            // Rows are matched by label rather than position, so reordering the choices does not
            // break the test.
            for (int i = 0; i < rows.getCount(); i++) {
                if (guidance.getString(R.string.for_both).equals(rows.getItemAtPosition(i))) {
                    Shadows.shadowOf(rows).performItemClick(i);
                }
            }
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // The "both" choice must set both detailed-guidance flags.
            assertTrue(AppSettings.detailedFirstGuidance.isFlagSet() && AppSettings.detailedSecondGuidance.isFlagSet());
        } finally {
            server.stop();
        }
    }

    /** A user's drag: touch, move, release. */
    private static void drag(SeekBar bar, int progress) {
        // The change listener is called by hand around setProgress. This way handlers that act on
        // touch start or release run as they would for a real drag, and a plain setProgress would
        // skip them.
        SeekBar.OnSeekBarChangeListener l = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onStopTrackingTouch(bar);
        // Runs the work the release posted, such as the pro dialog, before the caller reads the
        // result.
        ShadowLooper.idleMainLooper();
    }
}
