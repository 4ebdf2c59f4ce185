package de.calrenix.poibase.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import app.routing.RouteManager;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.gui.RouteActivity;
import de.calrenix.poibase.search.SearchFlow;
import de.calrenix.poibase.server.PoibaseServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import petrol.routing.PetrolRouteSelector;

/**
 * J42: the planner's petrol button searches the stations along the planned route (offline petrol
 * data), asks the server for their prices and shows the best-priced stop on the main map.
 */
@RunWith(RobolectricTestRunner.class)
public class J42PetrolRouteTest {
    @Test
    public void bestPricedStopAlongThePlannedRouteIsShown() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            // two stations beside the route north, the farther one cheaper
            server.addPoi(SearchFlow.poi("mdm-a", 48.15, 11.5003, 167896));
            server.addPoi(SearchFlow.poi("mdm-b", 48.17, 11.5005, 167896));
            server.setPetrolPrice("mdm-a", 1.799, System.currentTimeMillis());
            server.setPetrolPrice("mdm-b", 1.699, System.currentTimeMillis());
            RouteTests.prepare(server, 48.10, 11.50);
            // the user grants what the app asks for; its start then installs the offline data
            Shadows.shadowOf(TestApp.app()).grantPermissions(TestApp.app().getPackageManager().getPackageInfo(
                    TestApp.app().getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
            ActivityController<POIbaseMainActivity> c = RouteTests.launcher(null);
            assertTrue(RouteTests.waitFor(() -> localStations() == 2));

            RouteActivity planner = RouteTests.openPlanner(c.get());
            RouteTests.pickOnMap(planner, 48.10, 11.50, R.string.routeSelectAsStart);
            RouteTests.pickOnMap(planner, 48.20, 11.50, R.string.routeAddAsDest);
            assertTrue(RouteTests.waitFor(() -> iconcache.IconCaches.retryCache.collectLinks().size() == 1
                    && iconcache.IconCaches.retryCache.collectLinks().get(0).route != null));
            planner.findViewById(R.id.petrol_small_btn).performClick();
            ShadowLooper.idleMainLooper();
            // the fuel type list (past any message shown meanwhile)
            AlertDialog fuel = TestApp.latestMenu();
            fuel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            Intent[] started = new Intent[1];
            assertTrue("dialog: " + SearchFlow.dialogText(), RouteTests.waitFor(() -> (started[0] = Shadows.shadowOf(planner).getNextStartedActivity()) != null));
            Intent next = started[0];
            c.pause().newIntent(next).resume();

            assertTrue(RouteTests.waitFor(() -> RouteManager.petrolSelector != null
                    && RouteManager.petrolSelector.state == PetrolRouteSelector.LoadState.READY_FOR_SELECTION));
            // the search done, the planner brings the main map back to show the result
            Intent show = Shadows.shadowOf(planner).getNextStartedActivity();
            assertTrue(show.getBooleanExtra("showResultOnScreenAndZoomToRoutes", false));
            c.pause().newIntent(show).resume();
            View cheapest = c.get().findViewById(R.id.frame_petrolinfo).findViewById(R.id.section_petrol_cheapest);
            assertTrue(RouteTests.waitFor(() -> cheapest.getVisibility() == View.VISIBLE));
            // the cheaper station is offered with its price
            assertEquals("1.69", ((TextView) cheapest.findViewById(R.id.petrol_price)).getText().toString());
        } finally {
            server.stop();
        }
    }

    private static int localStations() {
        try (Cursor cur = PoibaseApp.getInstance().getDatabase().rawQuery(
                "select count(*) from pois where category like ?", new String[] {"%#167896#%"})) {
            return cur.moveToFirst() ? cur.getInt(0) : 0;
        }
    }
}
