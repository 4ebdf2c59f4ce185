/*
 * Serves two groups with one category each and three POIs, walks from the main screen through the
 * search, POI and more-POI menus to the parkAndPause entry, and checks that the result list holds
 * only the rest areas, nearest first. The start at 53.55, 10.00 sets the distances. The snack bar
 * is in the other group, so its absence shows that the list is filtered by group and not only by
 * distance.
 */
package de.calrenix.poibase.search;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.SearchMenuActivity;
import de.calrenix.poibase.gui.SearchMenuPoisActivity;
import de.calrenix.poibase.gui.SearchMenuPoisQuickActivity;
import de.calrenix.poibase.gui.SearchResultActivity;
import de.calrenix.poibase.server.PoibaseServer;
import java.util.Arrays;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22: a POI category quick search asks the server and lists the group's POIs nearest first. */
@RunWith(RobolectricTestRunner.class)
public class J22QuickSearchTest {
    @Test
    public void parkAndPauseListsTheGroupsPoisByDistance() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            // Each group ties its id to a list of category ids, which the POIs' categories are
            // matched against.
            server.addGroup(new JSONObject().put("id", "57").put("categories",
                    new JSONArray().put(new JSONObject().put("id", 5701))));
            server.addGroup(new JSONObject().put("id", "20").put("categories",
                    new JSONArray().put(new JSONObject().put("id", 2001))));
            server.addPoi(SearchFlow.poi("Far rest area", 53.63, 10.00, 5701));
            // From 53.55 the near rest area at 53.56 lies about 1.1 km away and the far one at
            // 53.63 about 8.9 km, which gives the expected order.
            server.addPoi(SearchFlow.poi("Near rest area", 53.56, 10.00, 5701));
            // At 53.551, about 110 m away, this is the nearest POI overall, but it belongs to the
            // other group.
            server.addPoi(SearchFlow.poi("Snack bar", 53.551, 10.00, 2001));

            Activity main = SearchFlow.startApp(53.55, 10.00);
            main.findViewById(R.id.buttonSearch).performClick();
            SearchMenuActivity menu = SearchFlow.follow(main, SearchMenuActivity.class);
            SearchFlow.menuItem(menu, menu.getString(R.string.searchPois)).performClick();
            SearchMenuPoisActivity pois = SearchFlow.follow(menu, SearchMenuPoisActivity.class);
            SearchFlow.menuItem(pois, pois.getString(R.string.searchMorePois)).performClick();
            SearchMenuPoisQuickActivity quick = SearchFlow.follow(pois, SearchMenuPoisQuickActivity.class);
            SearchFlow.menuItem(quick, quick.getString(R.string.parkAndPause)).performClick();

            // awaitScreen waits for the result activity, because the results arrive after the
            // search request.
            SearchResultActivity results = SearchFlow.awaitScreen(quick, SearchResultActivity.class);
            assertEquals(Arrays.asList("Near rest area", "Far rest area"), SearchFlow.resultNames(results));
        } finally {
            server.stop();
        }
    }
}
