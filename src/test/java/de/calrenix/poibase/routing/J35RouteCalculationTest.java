/*
 * Walks a user through the app to a route to a searched address, then to a route applied from the
 * planner. Setup binds the app to a local server with the position at 48.10/11.50, and the place
 * registry answers the address search. Each screen is reached by following the activity the
 * previous one started. Once RouteManager holds a route, the test checks the ends of its geometry
 * and the main screen's info panel. The planner is then reset, given a start and a destination,
 * and applied with the current position as start. The current route must then end at the planner's
 * start, and must still do so after the main screen resumes.
 */
package de.calrenix.poibase.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import app.routing.RouteManager;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.search.Address;
import com.here.android.mpa.search.PlaceRegistry;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.gui.RouteActivity;
import de.calrenix.poibase.gui.SearchLocationActivity;
import de.calrenix.poibase.gui.SearchMenuActivity;
import de.calrenix.poibase.gui.SearchResultActivity;
import de.calrenix.poibase.search.SearchFlow;
import de.calrenix.poibase.server.PoibaseServer;
import iconcache.IconCaches;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** J35: an address found by the search is routed to from the position and shown with its length and time. */
@RunWith(RobolectricTestRunner.class)
public class J35RouteCalculationTest {
    /**
     * Places added by a test are static state; clearing them keeps them out of the next test.
     */
    @After
    public void clearPlaces() {
        PlaceRegistry.clear();
    }

    @Test
    public void addressRouteIsCalculatedAndShownWithLengthAndTime() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            RouteTests.prepare(server, 48.10, 11.50);
            // The only place the address search can find. Its coordinate 48.30/11.70 is the
            // expected end of the route.
            PlaceRegistry.add("Leopoldstrasse", new GeoCoordinate(48.30, 11.70),
                    new Address("Leopoldstrasse", "1", "80802", "Muenchen", "DE", "Germany"));
            // the user grants what the app asks for
            Shadows.shadowOf(TestApp.app()).grantPermissions(TestApp.app().getPackageManager().getPackageInfo(
                    TestApp.app().getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
            // The controller is kept so that the main activity can later be paused, given a new
            // intent and resumed.
            ActivityController<POIbaseMainActivity> c = RouteTests.launcher(null);
            POIbaseMainActivity main = c.get();
            main.findViewById(R.id.buttonSearch).performClick();
            SearchMenuActivity menu = SearchFlow.follow(main, SearchMenuActivity.class);
            SearchFlow.menuItem(menu, menu.getString(R.string.address)).performClick();
            SearchLocationActivity form = SearchFlow.follow(menu, SearchLocationActivity.class);
            ((EditText) form.findViewById(R.id.editCity)).setText("Muenchen");
            ((EditText) form.findViewById(R.id.editStreet)).setText("Leopoldstrasse");
            form.findViewById(R.id.btnApply).performClick();
            SearchResultActivity results = SearchFlow.awaitScreen(form, SearchResultActivity.class);
            SearchFlow.resultNames(results);
            ExpandableListView list = results.findViewById(R.id.list);
            // The first result group is expanded and its row view is built before the
            // asDestination button is looked up.
            list.expandGroup(0);
            ShadowLooper.idleMainLooper();
            list.getExpandableListAdapter().getGroupView(0, true, null, list);
            results.findViewById(R.id.asDestination).performClick();
            ShadowLooper.idleMainLooper();
            // Picks the calculate-route entry from the menu that the destination click opened.
            clickItem(results, R.string.str_poilistadapter_calculateroute);
            Intent calc = Shadows.shadowOf(results).getNextStartedActivity();
            // The route request reaches the existing main activity as a new intent, between a
            // pause and a resume, as it would for an activity brought back to the front.
            c.pause().newIntent(calc).resume();

            assertTrue(RouteTests.waitFor(() -> RouteManager.getCurrentRoute() != null));
            Route route = RouteManager.getCurrentRoute();
            List<GeoCoordinate> g = route.getRouteGeometry();
            // The first geometry point is the position at 48.10, and the last is the address at
            // 48.30.
            assertEquals(48.10, g.get(0).getLatitude(), 1e-3);
            assertEquals(48.30, g.get(g.size() - 1).getLatitude(), 1e-3);
            // the route info panel: length in whole km (over 10 km) and the time as h:mm
            TextView km = main.findViewById(R.id.routeKm);
            TextView time = main.findViewById(R.id.routeTime);
            int seconds = RouteManager.routeDurationSeconds(route);
            // Example: 3725 s gives 3725/3600 = 1 h and 3725/60 % 60 = 2 min, so the text is
            // "1:02".
            String expectedTime = String.format("%d:%02d", seconds / 3600, seconds / 60 % 60);
            // The km text is integer division of the length in metres: for example, 28450 m shows
            // "28".
            assertTrue(RouteTests.waitFor(() -> String.valueOf(route.getLength() / 1000).equals(km.getText().toString())
                    && expectedTime.equals(time.getText().toString())));
            assertEquals("km", ((TextView) main.findViewById(R.id.km_or_meter)).getText().toString());
            assertEquals(View.VISIBLE, main.findViewById(R.id.show_route_info).getVisibility());

            // Later a route planned in the planner is applied; Back to the main screen keeps it.
            c.pause();
            RouteActivity planner = RouteTests.openPlanner(main);
            // The reset takes effect only after the confirmation is answered yes.
            planner.findViewById(R.id.routeReset).performClick();
            SearchFlow.question(planner.getString(R.string.routeResetAndNaviResetSure)).findViewById(R.id.button_yes).performClick();
            ShadowLooper.idleMainLooper();
            RouteTests.pickOnMap(planner, 48.20, 11.60, R.string.routeSelectAsStart);
            RouteTests.pickOnMap(planner, 48.40, 11.80, R.string.routeAddAsDest);
            // Waits until the first planner leg has a calculated route.
            assertTrue(RouteTests.waitFor(() -> !IconCaches.retryCache.collectLinks().isEmpty()
                    && IconCaches.retryCache.collectLinks().get(0).route != null));
            // applied from here: guidance on the leg from the position to the planner's start
            planner.findViewById(R.id.addLocationToRouteOrStart).performClick();
            SearchFlow.question(planner.getString(R.string.routeSelectCurrentAsStartOrWaypoint)).findViewById(R.id.button_yes).performClick();
            // The new current route runs from the position to the planner's start at 48.20.
            assertTrue(RouteTests.waitFor(() -> endsAt(RouteManager.getCurrentRoute(), 48.20)));
            planner.finish();
            c.resume();
            // Lets about 3 s of main-looper work run after the resume. Anything the main screen
            // does on resume can act on the route before the final check.
            for (int i = 0; i < 60; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertTrue(endsAt(RouteManager.getCurrentRoute(), 48.20));
        } finally {
            server.stop();
        }
    }

    /**
     * True when the route's last geometry point lies within 0.001 degrees of the given latitude; a
     * null route counts as not ending there.
     */
    private static boolean endsAt(Route route, double latitude) {
        if (route == null) return false;
        List<GeoCoordinate> g = route.getRouteGeometry();
        return Math.abs(g.get(g.size() - 1).getLatitude() - latitude) < 1e-3;
    }

    /**
     * Searches the latest menu dialog for the item whose label equals the string resource, clicks
     * it and drains the looper. If no label matches, the test fails.
     */
    private static void clickItem(Activity on, int item) {
        android.app.AlertDialog menu = de.calrenix.poibase.TestApp.latestMenu();
        CharSequence[] items = Shadows.shadowOf(menu).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(on.getString(item))) {
                Shadows.shadowOf(menu).clickOnItem(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu item " + on.getString(item));
    }
}
