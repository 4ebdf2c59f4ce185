/*
 * Walks Search, POIs and the camping/pitch entry to the camping menu, against a server with one
 * camping POI in group 512 and one POI in category 99 nearby. For each of three filtered entries,
 * the started intent must target SearchActivity and carry that entry's boolean extra.
 * SearchActivity is then built from that intent, and the result screen it starts must carry
 * comesFromCampingQuickSearch. Finally the radius search over all kinds is expected to list only
 * the camping POI.
 */
package de.calrenix.poibase.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.SearchActivity;
import de.calrenix.poibase.gui.SearchMenuActivity;
import de.calrenix.poibase.gui.SearchMenuCampingActivity;
import de.calrenix.poibase.gui.SearchMenuPoisActivity;
import de.calrenix.poibase.gui.SearchResultActivity;
import de.calrenix.poibase.server.PoibaseServer;
import java.util.Collections;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** J44: the camping menu opens the filtered expert search per kind, and its radius search lists the camping group's POIs. */
@RunWith(RobolectricTestRunner.class)
public class J44CampingMenuTest {
    @Test
    public void campingMenuEntries() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            server.addGroup(new JSONObject().put("id", "512").put("categories",
                    new JSONArray().put(new JSONObject().put("id", 51201))));
            // Both POIs lie near the start position, but only the first has category 51201 from
            // group 512; the second is the one the radius search is expected to leave out.
            server.addPoi(SearchFlow.poi("Camping am See", 53.58, 10.00, 51201));
            server.addPoi(SearchFlow.poi("Tankstelle", 53.56, 10.00, 99));
            Activity main = SearchFlow.startApp(53.55, 10.00);
            main.findViewById(R.id.buttonSearch).performClick();
            SearchMenuActivity menu = SearchFlow.follow(main, SearchMenuActivity.class);
            SearchFlow.menuItem(menu, menu.getString(R.string.searchPois)).performClick();
            SearchMenuPoisActivity pois = SearchFlow.follow(menu, SearchMenuPoisActivity.class);
            SearchFlow.menuItem(pois, pois.getString(R.string.camping) + "/" + pois.getString(R.string.pitch)).performClick();
            SearchMenuCampingActivity camping = SearchFlow.follow(pois, SearchMenuCampingActivity.class);

            // Each row pairs a caption resource with the extra that entry must set; the extra name
            // also serves as the assertion message.
            Object[][] filtered = {{R.string.campingplaces, "openCampingFilterCampsites"},
                    {R.string.pitches, "openCampingFilterPitches"}, {R.string.caravan_markets, "openCampingFilterCaravan"}};
            for (Object[] entry : filtered) {
                SearchFlow.menuItem(camping, camping.getString((Integer) entry[0])).performClick();
                // Each click's intent is taken from the queue at once, so the next entry's checks
                // read its own intent.
                Intent next = Shadows.shadowOf(camping).getNextStartedActivity();
                assertTrue((String) entry[1], SearchActivity.class.getName().equals(next.getComponent().getClassName())
                        && next.getBooleanExtra((String) entry[1], false));
                // the filtered result list knows it came from the camping menu, so its Back returns there
                SearchActivity form = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
                Intent list = Shadows.shadowOf(form).getNextStartedActivity();
                assertTrue((String) entry[1], list.getBooleanExtra("comesFromCampingQuickSearch", false));
            }

            SearchFlow.menuItem(camping, camping.getString(R.string.searchRadius) + " " + camping.getString(R.string.str_all)).performClick();
            SearchResultActivity results = SearchFlow.awaitScreen(camping, SearchResultActivity.class);
            // Exactly one name: Tankstelle, in category 99, is outside group 512.
            assertEquals(Collections.singletonList("Camping am See"), SearchFlow.resultNames(results));
        } finally {
            server.stop();
        }
    }
}
