/*
 * Opens the main activity with two view links in turn against a local server on a free port, and
 * checks what each one does. A geo: link only moves the position marker and the map centre and
 * starts no route. A google.navigation: link, handed to the same running activity through pause,
 * newIntent and resume, routes from the location that RouteTests.prepare fed to the link's q=
 * point. prepare has to run before the launch, because the launch reads the state it leaves.
 */
package de.calrenix.poibase.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import app.routing.RouteManager;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.routing.Route;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.server.PoibaseServer;
import java.util.List;
import com.here.android.mpa.mapping.MapMarker;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import org.robolectric.android.controller.ActivityController;
import static org.junit.Assert.assertNull;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J39NavigationLinkTest {
    @Test
    public void geoLinkMarksThePlaceAndNavigationLinkRoutesToIt() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            // The location fed here at 48.10, 11.50 becomes the route's start, which the first
            // geometry point is checked against below.
            RouteTests.prepare(server, 48.10, 11.50);
            ActivityController<POIbaseMainActivity> c =
                    RouteTests.launcher(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:48.3,11.7?z=12")));
            // geo: marks the place on the map (its menu then offers the route)
            MapMarker marker = c.get().mapState.positionMarker.get();
            assertEquals(48.3, marker.getCoordinate().getLatitude(), 1e-3);
            assertEquals(11.7, c.get().map.getCenter().getLongitude(), 1e-3);
            // A route here would mean that the geo: link had navigated instead of only marking the
            // place.
            assertNull(RouteManager.getCurrentRoute());
            // google.navigation: routes from the position at once
            c.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=48.2,11.6"))).resume();
            // Route calculation finishes later, so this polls through waitFor instead of reading
            // the route at once.
            assertTrue(RouteTests.waitFor(() -> RouteManager.getCurrentRoute() != null));
            List<GeoCoordinate> g = RouteManager.getCurrentRoute().getRouteGeometry();
            // With a tolerance of 1e-3 degrees (about 110 m of latitude), the first point matches
            // the fed start and the last point matches q=48.2,11.6.
            assertEquals(48.10, g.get(0).getLatitude(), 1e-3);
            assertEquals(48.2, g.get(g.size() - 1).getLatitude(), 1e-3);
            assertEquals(11.6, g.get(g.size() - 1).getLongitude(), 1e-3);
        } finally {
            // This runs in finally, so the server stops even when an assertion fails.
            server.stop();
        }
    }
}
