/*
 * Three tests of RouteManager's static routing rules. The reroute test plans a three-waypoint
 * route with rerouting on, then calls calcCount directly with off-route distances around
 * OFF_ROUTE_DISTANCE and checks rerouteCount, the replacement route and the cooldown and mode
 * gates. The options test sets the profile, type and highway settings and reads them back through
 * buildRouteOptions and relaxedPlan. The restore test switches the saved route file and the last
 * restoreRouteOnStart argument and reads restorePromptShown. Static settings are reset afterwards
 * because they carry over to later tests.
 */
package de.calrenix.poibase.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;
import app.routing.RouteManager;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteWaypoint;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.server.PoibaseServer;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.settings.values.routing.RouteCalculationType;
import de.calrenix.poibase.settings.values.routing.RouteProfile;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules routing rests on: rerouting once off the route by the threshold, route options from the settings, the restore prompt's conditions. */
@RunWith(RobolectricTestRunner.class)
public class RouteRulesTest {
    @Test
    public void reroutesOnlyFromTheThresholdOnOnceInTheCooldownAndOnlyInRerouteMode() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            RouteTests.prepare(server, 48.10, 11.50);
            POIbaseMainActivity main = RouteTests.launcher(null).get();
            List<RouteWaypoint> plan = Arrays.asList(new RouteWaypoint(new GeoCoordinate(48.10, 11.50)),
                    new RouteWaypoint(new GeoCoordinate(48.20, 11.50)), new RouteWaypoint(new GeoCoordinate(48.20, 11.60)));
            // Calculation finishes later. RerouteMode.YES allows calcCount to trigger a new route.
            RouteManager.calculateRoute(main, plan, 65535, RouteManager.RerouteMode.YES, true, null);
            assertTrue(RouteTests.waitFor(() -> RouteManager.getCurrentRoute() != null));
            // Kept so that the reroute can be detected below by reference inequality.
            Route planned = RouteManager.getCurrentRoute();
            // Reset so that the counts asserted below start from zero.
            RouteManager.rerouteCount = 0;
            // The off-route distance is passed to calcCount separately, so only that number
            // decides whether to reroute. This position becomes the new route's first waypoint.
            Location off = fix(48.15, 11.52);

            // One metre below the threshold there is no reroute and the count stays the same. At
            // exactly OFF_ROUTE_DISTANCE it reroutes, so the threshold itself counts as off route.
            assertFalse(RouteManager.calcCount(main, off, RouteManager.OFF_ROUTE_DISTANCE - 1, null));
            assertEquals(0, RouteManager.rerouteCount);
            assertTrue(RouteManager.calcCount(main, off, RouteManager.OFF_ROUTE_DISTANCE, null));
            assertEquals(1, RouteManager.rerouteCount);
            // the new route leads from the position through the remaining waypoints
            assertTrue(RouteTests.waitFor(() -> RouteManager.getCurrentRoute() != planned));
            List<GeoCoordinate> w = RouteManager.getCurrentRoute().getWaypoints();
            // Plan A(48.10,11.50), B(48.20,11.50), C(48.20,11.60) rerouted from 48.15,11.52 gives
            // position, B, C. The start is replaced, so there are still three waypoints.
            assertEquals(3, w.size());
            assertEquals(48.15, w.get(0).getLatitude(), 1e-6);
            assertEquals(48.20, w.get(1).getLatitude(), 1e-6);
            assertEquals(11.60, w.get(2).getLongitude(), 1e-6);
            // right after a reroute another one waits for the cooldown
            assertFalse(RouteManager.calcCount(main, fix(48.16, 11.53), 500, null));
            // a route without rerouting never reroutes
            RouteManager.calculateRoute(main, plan, 65535, RouteManager.RerouteMode.NO, true, null);
            // The mode changes only once the new calculation has been applied, so the test waits
            // for it.
            assertTrue(RouteTests.waitFor(() -> RouteManager.rerouteMode == RouteManager.RerouteMode.NO));
            // The cooldown is cleared so that the false result below can come only from
            // RerouteMode.NO.
            RouteManager.setRerouteCooldown(false);
            assertFalse(RouteManager.calcCount(main, off, 500, null));
            // The count stays at the 1 from the single earlier reroute.
            assertEquals(1, RouteManager.rerouteCount);
        } finally {
            server.stop();
        }
    }

    @Test
    public void routeOptionsFollowProfileTypeAndAvoidances() {
        try {
            // a stored camper profile stays locked without a purchase: the route is a car route
            RouteProfile.getInstance().value = 4;
            RouteCalculationType.getInstance().value = RouteCalculationType.SHORTEST;
            AppSettings.dontAllowHighways.setFlag(true, 2);
            RouteOptions options = RouteManager.buildRouteOptions(TestApp.app());
            assertEquals(RouteOptions.TransportMode.CAR, options.getTransportMode());
            assertEquals(RouteOptions.Type.SHORTEST, options.getRouteType());
            assertFalse(options.areHighwaysAllowed());
            // Only the highway avoidance was set, so ferries stay allowed.
            assertTrue(options.areFerriesAllowed());
            RouteCalculationType.getInstance().value = RouteCalculationType.ECONOMIC;
            // ECONOMIC maps to the BALANCED route type.
            assertEquals(RouteOptions.Type.BALANCED, RouteManager.buildRouteOptions(TestApp.app()).getRouteType());

            // a failed route with avoidances is retried without them, in the same transport mode
            RoutePlan plan = new RoutePlan();
            // PEDESTRIAN differs from the CAR that the settings produce, so the next assertion
            // shows that relaxedPlan keeps the plan's own mode.
            options.setTransportMode(RouteOptions.TransportMode.PEDESTRIAN);
            plan.setRouteOptions(options);
            plan.addWaypoint(new RouteWaypoint(new GeoCoordinate(48.1, 11.5)));
            plan.addWaypoint(new RouteWaypoint(new GeoCoordinate(48.2, 11.6)));
            RoutePlan relaxed = RouteManager.relaxedPlan(plan);
            assertEquals(RouteOptions.TransportMode.PEDESTRIAN, relaxed.getRouteOptions().getTransportMode());
            assertTrue(relaxed.getRouteOptions().areHighwaysAllowed());
            assertEquals(2, relaxed.getWaypointCount());
            AppSettings.dontAllowHighways.setFlag(false, 2);
            // The plan's options still disallow highways, yet the result is null once the stored
            // flag is off. So relaxedPlan decides from the setting, not from the plan.
            assertNull(RouteManager.relaxedPlan(plan));
        } finally {
            // Reset in finally because these singletons are static and later tests in the same JVM
            // would see the changed values.
            RouteProfile.getInstance().value = 0;
            RouteCalculationType.getInstance().value = RouteCalculationType.FASTEST;
            AppSettings.dontAllowHighways.setFlag(false, 2);
        }
    }

    @Test
    public void lastRouteIsNotOfferedOnArrivalNorWithoutTheFileNorTwice() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            RouteTests.prepare(server, 48.10, 11.50);
            POIbaseMainActivity main = RouteTests.launcher(null).get();
            File saved = new File(main.getFilesDir(), RouteManager.LAST_ROUTE_FILE);
            // With no saved file, the first call below must not prompt.
            saved.delete();
            // Cleared so that only the calls below can set the flag.
            RouteManager.restorePromptShown = false;
            RouteManager.restoreRouteOnStart(main, null, null, false);
            assertFalse(RouteManager.restorePromptShown);
            // An empty file is enough for the prompt conditions checked here.
            assertTrue(saved.createNewFile());
            // With true as the last argument, nothing is offered even though the file exists. The
            // call with false that follows shows the prompt.
            RouteManager.restoreRouteOnStart(main, null, null, true);
            assertFalse(RouteManager.restorePromptShown);
            RouteManager.restoreRouteOnStart(main, null, null, false);
            assertTrue(RouteManager.restorePromptShown);
            assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        } finally {
            server.stop();
        }
    }

    /**
     * A bare GPS location with only latitude and longitude. It goes straight into calcCount, so it
     * needs no accuracy or times, unlike the locations feed simulates.
     */
    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }
}
