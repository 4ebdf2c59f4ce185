/*
 * Checks the two resets that end in an app restart. The data reset, row 1702 on the general page
 * (options row 17), is run after seeding a POI, a favorite and a warning preference. The test
 * checks that all three are gone and that confirming the final dialog starts ProcessPhoenix. The
 * map cache reset, row 308 on the offline page (options row 3), is run after seeding an old cache
 * path. The test checks that the chosen folder becomes the new path in memory and in preferences,
 * that it exists on disk, and that the restart follows.
 */
package de.calrenix.poibase.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.jakewharton.processphoenix.ProcessPhoenix;

import app.poi.data.PoiApiClient;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.OptionsActivity;
import de.calrenix.poibase.gui.OptionsDetailsActivity;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.server.PoibaseServer;
import de.calrenix.poibase.services.AppSettings;
import prefs.PreferencesHelper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J59: "reset" on the general settings page clears the POI store and the settings, and the map
 * cache reset moves the map cache to a new folder; both then restart the app.
 */
@RunWith(RobolectricTestRunner.class)
public class J59ResetTest {
    @Test
    public void resetDataClearsStoreAndSettingsThenRestarts() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            POIbaseMainActivity main = AppStart.launcher();
            SQLiteDatabase db = PoibaseApp.getInstance().databaseHelper.getWritableDatabase();
            // One row each in pois and addr_favorites, so an empty table afterwards shows that the
            // reset deleted it.
            db.execSQL("INSERT INTO pois(id,lat,lon,category,txt_name) VALUES (?,?,?,?,?)", new Object[]{7, 52500000, 13400000, "1", "Blitzer"});
            db.execSQL("INSERT INTO addr_favorites(fav_type,lat,lon,txt_name) VALUES (?,?,?,?)", new Object[]{1, 52500000, 13400000, "Home"});
            SharedPreferences prefs = PreferencesHelper.getPreferences(main);
            // commit writes synchronously, so the value is stored before the reset runs.
            prefs.edit().putString("key_settings_first_warning", "33").commit();

            main.findViewById(R.id.buttonOptions).performClick();
            OptionsActivity options = AppStart.open(OptionsActivity.class);
            AppStart.clickRow(((ListFragment) options.getSupportFragmentManager().findFragmentByTag("options")).getListView(), 17);
            OptionsDetailsActivity general = AppStart.open(OptionsDetailsActivity.class);
            ListView list = ((ListFragment) general.getSupportFragmentManager().findFragmentById(R.id.list_fragment)).getListView();
            AppStart.clickRow(list, 1702);
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertTrue(AppStart.texts(confirm).contains(general.getString(R.string.str_optionsfragment_resetdata)));
            // Confirming starts the reset, which may finish later, hence the wait for the "all
            // data reset" dialog below.
            confirm.findViewById(R.id.button_yes).performClick();

            String done = general.getString(R.string.str_optionsfragment_alldatareset);
            assertTrue(AppStart.waitFor(() -> AppStart.latestDialogText().contains(done)));
            // The database is fetched from the helper again after the reset instead of reusing the
            // handle opened before it.
            db = PoibaseApp.getInstance().databaseHelper.getWritableDatabase();
            assertEquals(0, DatabaseUtils.queryNumEntries(db, "pois"));
            assertEquals(0, DatabaseUtils.queryNumEntries(PoibaseApp.getInstance().getDatabase(), "addr_favorites"));
            // A null default makes any surviving value of the key fail the check.
            assertEquals(null, prefs.getString("key_settings_first_warning", null));

            // Clears earlier starts, so the ProcessPhoenix intent found below must come from this
            // last confirmation.
            AppStart.clearStarted();
            ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
            ShadowLooper.idleMainLooper();
            assertNotNull(AppStart.started(ProcessPhoenix.class));
        } finally {
            server.stop();
        }
    }

    @Test
    public void cacheResetMovesTheMapCacheFolderThenRestarts() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            // The old cache path is seeded before launch, so the app starts with it and the later
            // checks see it replaced by the chosen folder.
            PreferencesHelper.getPreferences(TestApp.app()).edit().putString("key_map_offline_cache", "/mnt/old/heremapsV34").commit();
            // The storage permission is granted before launch, as the app checks it at start.
            Shadows.shadowOf(TestApp.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            POIbaseMainActivity main = AppStart.launcher();
            assertTrue(AppStart.waitFor(() -> PoiApiClient.INSTANCE.isLoggedIn(false)));
            // the map folder setting needs pro access: a test-only pro licence, cached on the gate
            // as StateUpdater caches a server-verified activation (guest logins leave it alone)
            PoibaseApp.getInstance().primaryGate.setUnlocked(true);

            main.findViewById(R.id.buttonOptions).performClick();
            OptionsActivity options = AppStart.open(OptionsActivity.class);
            AppStart.clickRow(((ListFragment) options.getSupportFragmentManager().findFragmentByTag("options")).getListView(), 3);
            OptionsDetailsActivity offline = AppStart.open(OptionsDetailsActivity.class);
            AppStart.clickRow(((ListFragment) offline.getSupportFragmentManager().findFragmentById(R.id.list_fragment)).getListView(), 308);
            AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();
            // A choice label reads as the folder followed by " (" and more text. The folder is the
            // part before it, and a label without " (" would make substring throw.
            String choice = folders.getListView().getAdapter().getItem(0).toString();
            String folder = choice.substring(0, choice.indexOf(" ("));
            folders.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // The warning dialog must appear before anything is moved, and the "yes" button
            // confirms the move.
            assertTrue(AppStart.latestDialogText().contains(offline.getString(R.string.warning_reset_mapfolder)));
            ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();

            String reboot = offline.getString(R.string.info_may_reboot_after_cachereset);
            // the map loader answers the package request a while later: let the clock run
            assertTrue(AppStart.waitFor(() -> {
                // waitFor's own idle does not move the clock, so each poll advances it by 100 ms
                // to let the map loader's delayed answer arrive.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return AppStart.latestDialogText().contains(reboot);
            }));
            // The chosen folder must replace the seeded path both in AppSettings and in the stored
            // preference.
            assertEquals(folder, AppSettings.mapOfflineCachePath);
            assertEquals(folder, PreferencesHelper.getPreferences(offline).getString("key_map_offline_cache", null));
            assertTrue(new File(folder).isDirectory());

            AppStart.clearStarted();
            // "Yes" on the reboot notice triggers the restart. started() throws if ProcessPhoenix
            // was not started.
            ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
            ShadowLooper.idleMainLooper();
            assertNotNull(AppStart.started(ProcessPhoenix.class));
        } finally {
            server.stop();
        }
    }
}
