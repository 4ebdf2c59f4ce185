/*
 * Drives the app end to end against a local PoibaseServer. The server holds one camping group and
 * one POI that carries a review count and two reviews; the test turns camping mode on and walks
 * Search, the camping-and-POIs menu and the radius search through SearchFlow. It then opens the
 * first result's details and expects the last line of the text to show the review total. Clicking
 * that line must open ReviewDetails, titled with the POI's name, with both review texts once they
 * load. The finally block switches camping mode off again and stops the server, so later tests in
 * the same JVM start without either.
 */
package de.calrenix.poibase.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.PoiInfoFragment;
import de.calrenix.poibase.gui.PoiInfoFragmentPager;
import de.calrenix.poibase.gui.ReviewDetails;
import de.calrenix.poibase.gui.SearchMenuActivity;
import de.calrenix.poibase.gui.SearchMenuCampingActivity;
import de.calrenix.poibase.gui.SearchMenuPoisActivity;
import de.calrenix.poibase.gui.SearchResultActivity;
import app.routing.AppUtils;
import de.calrenix.poibase.server.PoibaseServer;
import de.calrenix.poibase.services.AppSettings;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J30: the details page's review line opens the POI's reviews, loaded from the server. */
@RunWith(RobolectricTestRunner.class)
public class J30ReviewsTest {
    @Test
    public void reviewLineOpensReviews() throws Exception {
        // Port 0 lets the server take a free port; pointAt runs before startApp so the app's first
        // requests reach this server.
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            // The group lists category 51201, the same id given to the POI below, which places the
            // POI in this group.
            server.addGroup(new JSONObject().put("id", "512").put("categories",
                    new JSONArray().put(new JSONObject().put("id", 51201))));
            // The "all" count of 2 is what the details line is expected to show as "(2)"; the
            // per-star counts add up to it (1 + 1).
            server.addPoi(SearchFlow.poi("Camping am See", 53.56, 10.01, 51201)
                    .put("reviewCount", new JSONObject().put("all", 2).put("5", 1).put("4", 1))
                    .put("reviews", new JSONArray()
                            .put(new JSONObject().put("id", 7).put("user", "anna").put("reviewTxt", "Ruhig und sauber"))
                            .put(new JSONObject().put("id", 8).put("user", "ben").put("reviewTxt", "Schoener Strand"))));
            AppSettings.campingModeEnabled.setFlag(true, 2);
            Activity main = SearchFlow.startApp(53.55, 10.00);
            main.findViewById(R.id.buttonSearch).performClick();
            SearchMenuActivity menu = SearchFlow.follow(main, SearchMenuActivity.class);
            // menuItem matches captions case-insensitively, so the caption is built from the same
            // string resources the menu uses.
            SearchFlow.menuItem(menu, AppUtils.capitalizeWord(menu.getString(R.string.camping)) + " & "
                    + menu.getString(R.string.searchPois)).performClick();
            SearchMenuPoisActivity pois = SearchFlow.follow(menu, SearchMenuPoisActivity.class);
            SearchFlow.menuItem(pois, pois.getString(R.string.searchRadius) + " "
                    + AppUtils.capitalizeWord(pois.getString(R.string.strSearch))).performClick();
            SearchMenuCampingActivity camping = SearchFlow.follow(pois, SearchMenuCampingActivity.class);
            SearchFlow.menuItem(camping, camping.getString(R.string.searchRadius) + " "
                    + camping.getString(R.string.str_all)).performClick();
            SearchResultActivity results = SearchFlow.awaitScreen(camping, SearchResultActivity.class);
            // Called only for its wait: it returns once the list has an adapter, so the row read
            // next exists.
            SearchFlow.resultNames(results);
            SearchFlow.resultRow(results, 0).findViewById(R.id.open_details).performClick();
            // Runs the click's posted work so the details fragment is attached before the fragment
            // manager is asked for it.
            ShadowLooper.idleMainLooper();
            PoiInfoFragment info = ((PoiInfoFragmentPager)
                    results.getSupportFragmentManager().findFragmentById(R.id.fragment_poi_info)).state;
            LinearLayout content = info.getView().findViewById(R.id.poiInfoTextContent);
            // The review line is expected as the last child of the text container.
            TextView reviewLine = (TextView) content.getChildAt(content.getChildCount() - 1);
            assertEquals(results.getString(R.string.ratings) + " (2)", reviewLine.getText().toString());

            reviewLine.performClick();
            ReviewDetails reviews = SearchFlow.awaitScreen(results, ReviewDetails.class);
            assertEquals(reviews.getString(R.string.ratings) + " Camping am See",
                    ((TextView) reviews.findViewById(R.id.titleTour)).getText().toString());
            StringBuilder shown = new StringBuilder();
            // Reviews come from the server asynchronously, so the pager's visible texts are
            // cleared and collected again on each poll until the second review shows, for at most
            // about 60 s.
            assertTrue(SearchFlow.waitFor(() -> {
                shown.setLength(0);
                SearchFlow.texts(reviews.findViewById(R.id.pager), shown);
                return shown.toString().contains("Schoener Strand");
            }));
            // The first review is checked in the same snapshot; the message prints everything
            // shown if it is missing.
            assertTrue(shown.toString(), shown.toString().contains("Ruhig und sauber"));
        } finally {
            AppSettings.campingModeEnabled.setFlag(false, 2);
            server.stop();
        }
    }
}
