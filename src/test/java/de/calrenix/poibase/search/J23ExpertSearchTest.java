/*
 * Drives the expert POI search end to end against a local PoibaseServer. The test seeds POIs,
 * walks from the main screen through the search menus to the form, and checks the names the result
 * screen lists. One form instance serves the first two searches, and the third search starts from
 * that same instance, so text and radius set before one search stay in place unless they are
 * overwritten. The last search holds its background task back, recreates the form, and only then
 * lets the task finish, so the results must reach the recreated form.
 */
package de.calrenix.poibase.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.SeekBar;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.SearchActivity;
import de.calrenix.poibase.gui.SearchMenuActivity;
import de.calrenix.poibase.gui.SearchMenuPoisActivity;
import de.calrenix.poibase.gui.SearchResultActivity;
import de.calrenix.poibase.server.PoibaseServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** J23: the expert search form finds POIs by name around the own position, nearest first (with radius "all" too). */
@RunWith(RobolectricTestRunner.class)
public class J23ExpertSearchTest {
    @Test
    public void expertSearchByNameListsMatchesByDistance() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            // With the start at 53.55, 10.00, Pool Nord lies 0.01 degrees of latitude north and
            // Pool Mitte 0.04 degrees north. Museum, 0.001 degrees north, is nearest of all but
            // does not contain "pool".
            server.addPoi(SearchFlow.poi("Pool Mitte", 53.59, 10.00, 16));
            server.addPoi(SearchFlow.poi("Pool Nord", 53.56, 10.00, 16));
            server.addPoi(SearchFlow.poi("Museum", 53.551, 10.00, 16));

            Activity main = SearchFlow.startApp(53.55, 10.00);
            main.findViewById(R.id.buttonSearch).performClick();
            SearchMenuActivity menu = SearchFlow.follow(main, SearchMenuActivity.class);
            SearchFlow.menuItem(menu, menu.getString(R.string.searchPois)).performClick();
            SearchMenuPoisActivity pois = SearchFlow.follow(menu, SearchMenuPoisActivity.class);
            SearchFlow.menuItem(pois, pois.getString(R.string.expertSearch)).performClick();
            // Robolectric records the intent the menu item started instead of opening a screen, so
            // the form is built from that recorded intent and taken through its setup here.
            ActivityController<SearchActivity> form = Robolectric.buildActivity(SearchActivity.class,
                    Shadows.shadowOf(pois).getNextStartedActivity()).setup();
            SearchActivity search = form.get();
            ShadowLooper.idleMainLooper();

            // Without Play services the form's own position arrives only if the connection failure comes after
            // the map (two main-looper messages in no fixed order); the user picks the own position instead.
            search.findViewById(R.id.currentlocation).performClick();
            ((EditText) search.findViewById(R.id.editPoiName)).setText("pool");
            search.findViewById(R.id.btnSearch).performClick();
            SearchResultActivity results = SearchFlow.awaitScreen(search, SearchResultActivity.class);
            // Nearest first gives Pool Nord (0.01) before Pool Mitte (0.04), and Museum must be
            // absent. The lowercase query "pool" still finds "Pool ...", which shows the match
            // ignores case.
            assertEquals(Arrays.asList("Pool Nord", "Pool Mitte"), SearchFlow.resultNames(results));

            // radius "all": more matches than one answer holds, the nearest of them listed
            for (int i = 0; i < 120; i++) {
                // These calls pass 9.99 to 10.109 first and 53.55 second, which puts every
                // numbered kiosk far from the start at 53.55, 10.00. Kiosk Hafen, added after all
                // 120, lies 0.0027 degrees away. The assertion fails if only the earlier, distant
                // kiosks come back among the 121 matches.
                server.addPoi(SearchFlow.poi("Kiosk " + i, 9.99 + i * 0.001, 53.55, 16));
            }
            server.addPoi(SearchFlow.poi("Kiosk Hafen", 53.5527, 10.00, 16));
            SeekBar radius = search.findViewById(R.id.radius_selection);
            // The bar at its maximum is the radius "all", and it stays there for the Museum search
            // below.
            radius.setProgress(radius.getMax());
            ((EditText) search.findViewById(R.id.editPoiName)).setText("Kiosk");
            search.findViewById(R.id.btnSearch).performClick();
            results = SearchFlow.awaitScreen(search, SearchResultActivity.class);
            assertTrue(SearchFlow.resultNames(results).contains("Kiosk Hafen"));

            // back on the form, the phone turns while a search runs: the turned form still opens its results
            results.onBackPressed();
            List<Runnable> running = new ArrayList<>();
            // The search task is handed to this executor and kept in the list instead of running,
            // so it cannot finish before the form is recreated.
            ShadowPausedAsyncTask.overrideExecutor(running::add);
            ((EditText) search.findViewById(R.id.editPoiName)).setText("Museum");
            search.findViewById(R.id.btnSearch).performClick();
            // Waits until the click has queued the task. Reset then restores Robolectric's normal
            // executor for any later tasks.
            SearchFlow.waitFor(() -> !running.isEmpty());
            ShadowPausedAsyncTask.reset();
            // Recreating the controller's activity, as turning the phone does, gives a new form
            // instance, and the lines below use that instance.
            search = form.recreate().get();
            // The captured task runs on its own thread only now, after the old form is gone.
            // awaitScreen then watches the new instance for the result screen.
            new Thread(running.get(0)).start();
            results = SearchFlow.awaitScreen(search, SearchResultActivity.class);
            assertEquals(Arrays.asList("Museum"), SearchFlow.resultNames(results));
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            server.stop();
        }
    }
}
