/*
 * Tests the route planner's point list and how it is stored. Points are picked on the planner's
 * map with a start, destination or waypoint action. IconCaches.retryCache holds the ordered
 * points, and collectLinks returns the legs between them. The first test inserts, shifts and
 * deletes points, then saves the route under a name and checks the database tables. The second
 * checks that the picked points are stored as the current route under routeId 0. Leg calculation
 * is awaited, so both tests wait for every leg to have a route before going on.
 */
package de.calrenix.poibase.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.routing.RouteManager;
import de.calrenix.poibase.R;
import de.calrenix.poibase.gui.RouteActivity;
import de.calrenix.poibase.server.PoibaseServer;
import iconcache.IconCaches;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import app.routing.RouteSegment;
import de.calrenix.poibase.app.PoibaseApp;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J36RoutePlannerTest {
    @Test
    public void plannerAddsReordersRemovesAndSavesWaypoints() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            RouteTests.prepare(server, 48.10, 11.50);
            RouteActivity planner = RouteTests.openPlanner(RouteTests.launcher(null).get());
            RouteTests.pickOnMap(planner, 48.20, 11.60, R.string.routeSelectAsStart);
            RouteTests.pickOnMap(planner, 48.40, 11.80, R.string.routeAddAsDest);
            // A start and a destination make two points.
            assertEquals(2, IconCaches.retryCache.size());
            RouteTests.pickOnMap(planner, 48.30, 11.70, R.string.routeAddAsWaypoint);
            assertEquals(3, IconCaches.retryCache.size());
            // the waypoint goes between start and destination, on the leg nearest to it
            assertEquals(48.30, IconCaches.retryCache.getItem(1).point.getCoordinate().getLatitude(), 1e-3);
            // Three points give two legs.
            assertTrue(RouteTests.waitFor(() -> legsCalculated(2)));
            // a new start moves the others on
            RouteTests.pickOnMap(planner, 48.00, 11.40, R.string.routeSelectAsStart);
            assertEquals(4, IconCaches.retryCache.size());
            // The old start at 48.20 moves to index 1, giving 48.00, 48.20, 48.30, 48.40.
            assertEquals(48.20, IconCaches.retryCache.getItem(1).point.getCoordinate().getLatitude(), 1e-3);
            // the list's delete button removes the waypoint of its row (group 3: the second waypoint)
            ExpandableListView list = planner.waypointListFragment.waypointListView;
            View row = planner.waypointListFragment.waypointAdapter.getGroupView(3, false, null, list);
            row.findViewById(R.id.deleteWaypointBtn).performClick();
            // Drains the main looper so that the removal is applied before the list is read.
            ShadowLooper.idleMainLooper();
            assertEquals(3, IconCaches.retryCache.size());
            assertEquals(48.30, IconCaches.retryCache.getItem(1).point.getCoordinate().getLatitude(), 1e-3);
            assertTrue(RouteTests.waitFor(() -> legsCalculated(2)));
            // save under a name: routes and route_waypoints hold it
            planner.findViewById(R.id.routeSave).performClick();
            ShadowLooper.idleMainLooper();
            androidx.appcompat.app.AlertDialog save = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            // The name goes into the first EditText found in the dialog's view tree.
            firstEditText(save.getWindow().getDecorView()).setText("Alpen");
            save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();
            // The saved route is expected under routeId 1, with three waypoint rows and two rows
            // in routes.
            assertTrue(RouteTests.waitFor(() -> count(db, "select count(*) from route_waypoints where routeId = ?", 1) == 3
                    && count(db, "select count(*) from routes where routeId = ?", 1) == 2));
            // Latitudes are stored as integers scaled by 1e7: 48.30 becomes 483000000, which fits
            // in an int, is read through count's getInt and is divided back. Offset 1 in
            // sort_order picks the second point.
            assertEquals(48.30, count(db, "select lat from route_waypoints where routeId = ? order by sort_order limit 1 offset 1", 1) / 1e7, 1e-3);
        } finally {
            server.stop();
        }
    }

    @Test
    public void pointsPickedOnThePlannersMapAreStoredAsTheCurrentRoute() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            RouteTests.prepare(server, 48.10, 11.50);
            RouteActivity planner = RouteTests.openPlanner(RouteTests.launcher(null).get());
            RouteTests.pickOnMap(planner, 48.20, 11.60, R.string.routeSelectAsStart);
            RouteTests.pickOnMap(planner, 48.40, 11.80, R.string.routeAddAsDest);
            SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();
            // The current, unsaved route is kept under routeId 0, with one row for each picked
            // point.
            assertTrue(RouteTests.waitFor(() -> legsCalculated(1)
                    && count(db, "select count(*) from route_waypoints where routeId = ?", 0) == 2));
            assertEquals(48.40, count(db, "select lat from route_waypoints where routeId = ? order by sort_order limit 1 offset 1", 0) / 1e7, 1e-3);
        } finally {
            server.stop();
        }
    }

    /**
     * True only when there are exactly this many legs and each one has a route and a positive
     * length. A partly calculated plan does not count.
     */
    private static boolean legsCalculated(int legs) {
        java.util.List<RouteSegment> links = IconCaches.retryCache.collectLinks();
        if (links.size() != legs) return false;
        for (RouteSegment leg : links) if (leg.route == null || leg.length <= 0) return false;
        return true;
    }

    /**
     * Runs a query with one bound parameter and returns the first column of the first row as an
     * int, or -1 when no row comes back.
     */
    private static int count(SQLiteDatabase db, String sql, int routeId) {
        try (Cursor c = db.rawQuery(sql, new String[] {String.valueOf(routeId)})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /**
     * Searches the view tree depth-first for the first EditText, returning null if there is none.
     */
    private static EditText firstEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
