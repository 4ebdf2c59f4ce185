/*
 * Walks the search screens from the main view (search, POIs, petrol and prices, then that entry
 * again), confirms the sort question, and checks the result order and the first row's price
 * column. Each click starts the next screen, which SearchFlow.follow builds from the recorded
 * intent. Both stations come from the local server and carry their diesel price in the label that
 * station builds. The start is placed so that order by price and order by distance disagree.
 */
package de.calrenix.poibase.routing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.SearchMenuActivity;
import de.calrenix.poibase.gui.SearchMenuPetrolsQuickActivity;
import de.calrenix.poibase.gui.SearchMenuPoisActivity;
import de.calrenix.poibase.gui.SearchResultActivity;
import de.calrenix.poibase.search.SearchFlow;
import de.calrenix.poibase.server.PoibaseServer;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J41: the petrol search lists the stations around with their prices, cheapest first. */
@RunWith(RobolectricTestRunner.class)
public class J41PetrolSearchTest {
    @Test
    public void petrolStationsAreListedWithPricesCheapestFirst() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            // From 48.10, Nord at 48.11 lies about 1.1 km away and Sued at 48.13 about 3.3 km.
            // Nord is nearer but dearer at 1.799 against 1.699, so listing Sued first shows the
            // list follows price.
            server.addPoi(station("Tankstelle Nord", 48.11, 11.50, 140820, "Diesel: 1.799;"));
            server.addPoi(station("Tankstelle Sued", 48.13, 11.50, 140824, "Diesel: 1.699;"));
            Activity main = SearchFlow.startApp(48.10, 11.50);
            main.findViewById(R.id.buttonSearch).performClick();
            SearchMenuActivity menu = SearchFlow.follow(main, SearchMenuActivity.class);
            SearchFlow.menuItem(menu, menu.getString(R.string.searchPois)).performClick();
            SearchMenuPoisActivity pois = SearchFlow.follow(menu, SearchMenuPoisActivity.class);
            SearchFlow.menuItem(pois, pois.getString(R.string.petrolAndPrices)).performClick();
            SearchMenuPetrolsQuickActivity petrol = SearchFlow.follow(pois, SearchMenuPetrolsQuickActivity.class);
            SearchFlow.menuItem(petrol, petrol.getString(R.string.petrolAndPrices)).performClick();
            // the sort choice is asked first; confirmed as offered
            AlertDialog sort = de.calrenix.poibase.TestApp.latestMenu();
            sort.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the work the confirmation queued, before the wait for the result screen
            // starts.
            ShadowLooper.idleMainLooper();

            SearchResultActivity results = SearchFlow.awaitScreen(petrol, SearchResultActivity.class);
            assertEquals(Arrays.asList("Tankstelle Sued", "Tankstelle Nord"), SearchFlow.resultNames(results));
            View first = SearchFlow.resultRow(results, 0);
            // The first row shows the label's price text exactly as given, with three decimals.
            assertEquals("1.699", ((TextView) first.findViewById(R.id.poiprice)).getText().toString());
            assertEquals(View.VISIBLE, first.findViewById(R.id.showpricecolumn).getVisibility());
        } finally {
            server.stop();
        }
    }

    /**
     * Builds the POI JSON on top of SearchFlow.poi with the given category, puts the same price
     * string in the en and de labels, and appends a second category. getJSONArray throws a
     * JSONException if the base object has no categories array.
     */
    private static JSONObject station(String name, double lat, double lon, int category, String prices) throws Exception {
        // the price range first (it marks a priced station), then the petrol category the search asks for
        JSONObject poi = SearchFlow.poi(name, lat, lon, category).put("label", new JSONObject().put("en", prices).put("de", prices));
        poi.getJSONArray("categories").put(new JSONObject().put("id", 140473));
        return poi;
    }
}
