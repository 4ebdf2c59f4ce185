/*
 * Static steps that the routing tests call in a fixed order. prepare clears RouteManager's static
 * route state and the caches, points the app at the server, accepts the terms, grants location and
 * feeds a position. launcher then builds the main activity, openPlanner and pickOnMap drive the
 * route planner, and waitFor bounds every asynchronous check. launcher has to follow prepare,
 * because its setup runs the app start against the state prepare leaves.
 */
package de.calrenix.poibase.routing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import de.calrenix.poibase.TestApp;
import android.app.AlertDialog;
import android.graphics.PointF;
import android.widget.ListView;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;
import de.calrenix.poibase.R;
import de.calrenix.poibase.gui.RouteActivity;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the routing tests: positions, the launcher with an intent, bounded waits. */
final class RouteTests {
    private RouteTests() {
    }

    static void feed(double lat, double lon) {
        // Speed 0 leaves the location without speed and bearing.
        feed(lat, lon, 0f);
    }

    /** A GPS fix heading north at speed m/s (0: none). */
    static void feed(double lat, double lon, float speed) {
        // The location carries 5 m accuracy and both the current wall time and the boot time. The
        // shadow LocationManager then delivers it as a GPS update.
        LocationManager lm = (LocationManager) TestApp.app().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5f);
        // Speed and bearing are set only for moving locations, so a stationary one reports no
        // speed at all.
        if (speed > 0) {
            l.setSpeed(speed);
            l.setBearing(0f);
        }
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf(lm).simulateLocation(l);
    }

    /** The app's state before a start: settings at the server, terms accepted, a fix at the position. */
    static void prepare(de.calrenix.poibase.server.PoibaseServer server, double lat, double lon) {
        // Robolectric keeps static fields between tests; a new process starts without them
        com.here.android.mpa.guidance.NavigationManager.getInstance().stop();
        // Route fields, the petrol selector and both restore prompt flags are cleared so that each
        // test starts without an earlier test's route.
        app.routing.RouteManager.activeMapRoute = null;
        app.routing.RouteManager.activeRoute = null;
        app.routing.RouteManager.routeData = null;
        app.routing.RouteManager.petrolSelector = null;
        app.routing.RouteManager.restorePromptShown = false;
        app.routing.RouteManager.restorePromptAnswered = false;
        iconcache.IconCaches.retryCache.clear();
        com.here.android.mpa.common.RoadElement.clear();
        // Set to 1 after the clear. pickOnMap waits for this same value before each pick.
        iconcache.IconCaches.retryCache.state = 1;
        TestApp.pointAt(server);
        TestApp.acceptTerms();
        TestApp.grantLocation();
        // This position is the start that the routing tests check routes against.
        feed(lat, lon);
        TestApp.bindWarnerService();
    }

    static ActivityController<POIbaseMainActivity> launcher(Intent intent) {
        // Only the action and data of the given intent are copied onto the package's launch
        // intent, so its extras are not passed on. A null intent launches plainly.
        Intent launch = TestApp.app().getPackageManager().getLaunchIntentForPackage(TestApp.app().getPackageName());
        if (intent != null) {
            launch.setAction(intent.getAction()).setData(intent.getData());
        }
        // setup takes the activity through create, start and resume. Idling then runs the work the
        // start posted.
        ActivityController<POIbaseMainActivity> c = Robolectric.buildActivity(POIbaseMainActivity.class, launch).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** The planner as the main map's navigation bar opens it. */
    static RouteActivity openPlanner(POIbaseMainActivity main) {
        main.findViewById(R.id.buttonMore).performClick();
        // Robolectric only records started activities, so the planner is built by hand from the
        // recorded intent.
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        RouteActivity planner = Robolectric.buildActivity(RouteActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return planner;
    }

    /** A long press on the planner's map at the coordinate, then the marker menu's entry. */
    static void pickOnMap(RouteActivity planner, double lat, double lon, int menuEntry) throws InterruptedException {
        // the last change's route is saved, then drawn on a worker thread (drawing zooms the map to it)
        waitFor(() -> iconcache.IconCaches.retryCache.state == 1);
        // waitFor only covers the state value. The pause lets the worker's draw and zoom finish
        // before the map is centred, or the zoom could move the map away from the picked point.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // Centring at zoom 16 puts the wanted coordinate at the view's middle, which is where the
        // gestures below act.
        planner.hereMap.setCenter(new GeoCoordinate(lat, lon), Map.Animation.NONE, 16, -1f, -1f);
        PointF p = new PointF(planner.hereMap.getWidth() / 2f, planner.hereMap.getHeight() / 2f);
        planner.mapFragment.getMapGesture().longPress(p);
        ShadowLooper.idleMainLooper();
        // A long press, then a tap, at the same middle point. The menu read next is the latest
        // dialog after both.
        planner.mapFragment.getMapGesture().tap(p);
        ShadowLooper.idleMainLooper();
        AlertDialog menu = de.calrenix.poibase.TestApp.latestMenu();
        ListView list = menu.getListView();
        String wanted = planner.getString(menuEntry);
        // The first adapter item whose text equals the wanted string is clicked. If none matches,
        // the method throws AssertionError.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (wanted.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                Shadows.shadowOf(list).performItemClick(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu entry " + wanted);
    }

    /**
     * Up to 600 rounds, each one idling the main looper, checking and then sleeping 50 ms, which
     * is about 30 s at most. A last check follows the loop. It returns false instead of throwing,
     * so callers wrap it in assertTrue.
     */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
