/*
 * Starts the app at a position, saves one location favourite, and drops the in-memory list so it
 * is read from storage again. It then opens the settings details screen and exports favourites to
 * Downloads, removes the favourite, and imports it back, checking the name and the position match
 * after each step. clickItem finds the first ListView in an activity's window by a depth-first
 * search and clicks the entry whose sortOrder matches, as a user tap would.
 */
package de.calrenix.poibase.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import app.poi.data.CampingPoi;
import app.poi.data.FavoriteStore;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.MoreFragment2;
import de.calrenix.poibase.gui.OptionsActivity;
import de.calrenix.poibase.gui.OptionsDetailsActivity;
import de.calrenix.poibase.search.SearchFlow;
import de.calrenix.poibase.server.PoibaseServer;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J31: a favourite exported to Downloads (settings 910) comes back by import (911) after it was removed. */
@RunWith(RobolectricTestRunner.class)
public class J31FavouritesExportImportTest {
    @Test
    public void favouriteSurvivesExportAndImport() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            Activity main = SearchFlow.startApp(53.55, 10.00);
            FavoriteStore.FavoriteLocation lake = new FavoriteStore.FavoriteLocation(53.5455, 10.15, "Lake", "swim spot");
            CampingPoi place = new CampingPoi();
            place.latitude = 53.5455;
            place.longitude = 10.15;
            FavoriteStore.setLocationFavorite(0, lake, true);
            // after a restart the favourite is read back from the database and still known as one
            FavoriteStore.slots.get(0).locations = null;
            assertTrue(FavoriteStore.isLocationFavorite(place));

            main.findViewById(R.id.buttonOptions).performClick();
            OptionsActivity options = SearchFlow.follow(main, OptionsActivity.class);
            // Settings entry 17 opens the details screen that the next line follows.
            clickItem(options, 17);
            OptionsDetailsActivity common = SearchFlow.follow(options, OptionsDetailsActivity.class);

            clickItem(common, 910);
            // Export must leave a file named PoiBaseDB_export in the public Downloads directory.
            assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "PoiBaseDB_export").isFile());
            // Dismisses the dialog shown after the export before the list is clicked again.
            SearchFlow.dismissDialog();

            FavoriteStore.setLocationFavorite(0, lake, false);
            // Clearing the cached list again makes getFavorites read the removal back from storage
            // rather than from memory.
            FavoriteStore.slots.get(0).locations = null;
            assertEquals(0, FavoriteStore.getFavorites(0).size());

            // The import runs from the same details screen, so no new navigation is needed.
            clickItem(common, 911);
            assertEquals(1, FavoriteStore.getFavorites(0).size());
            assertEquals("Lake", FavoriteStore.getFavorites(0).get(0).name);
            assertTrue(FavoriteStore.isLocationFavorite(place));
        } finally {
            server.stop();
        }
    }

    /** Clicks the settings list entry with this number, as the user taps it. */
    private static void clickItem(Activity screen, int sortOrder) {
        // Only the first ListView found in the window is searched.
        ListView list = findList(screen.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only MoreItem entries carry a sortOrder; other adapter items are skipped.
            if (item instanceof MoreFragment2.MoreItem && ((MoreFragment2.MoreItem) item).sortOrder == sortOrder) {
                // getView with a null convertView builds a new row view to pass as the tapped
                // view, together with the row's position and id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                // Runs the work the click posted to the main looper before the caller checks its
                // effect.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails the test, naming the sortOrder that matched no entry.
        throw new AssertionError("no settings entry " + sortOrder);
    }

    /**
     * A depth-first search that returns the view itself, the first ListView among its descendants,
     * or null when there is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
