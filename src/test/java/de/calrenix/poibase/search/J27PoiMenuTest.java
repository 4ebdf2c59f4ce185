/*
 * Exercises the destination menu of a result row and of a map marker. The first test opens the
 * row's menu with openMenu and picks entries with clickItem. It adds and removes a favourite,
 * picks a registered navigation app and asks for a route, then checks the favourite store and the
 * intents started. The second test drops and taps a destination marker on the main map and checks
 * that its menu offers route calculation.
 */
package de.calrenix.poibase.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListView;
import app.poi.data.CampingPoi;
import app.poi.data.FavoriteStore;
import android.content.Intent;
import com.google.android.gms.maps.model.LatLng;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import java.util.ArrayList;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.SearchResultActivity;
import de.calrenix.poibase.server.PoibaseServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** J27: a result's destination menu adds and removes a favourite, navigates with an installed app and routes there. */
@RunWith(RobolectricTestRunner.class)
public class J27PoiMenuTest {
    @Test
    public void destinationMenuFavouriteAndRouteHere() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            SearchFlow.addParkGroup(server);
            server.addPoi(SearchFlow.poi("Rastplatz", 53.56, 10.01, 5701));
            Activity main = SearchFlow.startApp(53.55, 10.00);
            SearchResultActivity results = SearchFlow.parkSearch(main);
            SearchFlow.resultNames(results);
            ExpandableListView list = results.findViewById(R.id.list);
            list.expandGroup(0);
            ShadowLooper.idleMainLooper();
            // Builds the expanded row's view, whose asDestination button openMenu clicks.
            list.getExpandableListAdapter().getGroupView(0, true, null, list);
            // The favourite checks are asked about this separate CampingPoi, which has Rastplatz's
            // coordinates and has had promoteCategory(0) called on it.
            CampingPoi here = new CampingPoi();
            here.latitude = 53.56;
            here.longitude = 10.01;
            here.promoteCategory(0);

            openMenu(results);
            clickItem(results, R.string.str_create_favorite);
            assertTrue(FavoriteStore.isPoiFavorite(here));

            openMenu(results);
            clickItem(results, R.string.str_remove_favorite);
            assertFalse(FavoriteStore.isPoiFavorite(here));

            // Navigate with an installed app that opens geo: links: the chooser lists it, Google Maps gets
            // its google.navigation: link.
            android.content.ComponentName maps = new android.content.ComponentName("com.google.android.apps.maps", "Maps");
            android.content.IntentFilter geo = new android.content.IntentFilter(Intent.ACTION_VIEW);
            geo.addDataScheme("geo");
            // Registering the activity together with its geo filter makes the package manager
            // report an app that handles geo: links, so the navigation entry offers it in a
            // chooser.
            Shadows.shadowOf(results.getPackageManager()).addActivityIfNotPresent(maps);
            Shadows.shadowOf(results.getPackageManager()).addIntentFilterForActivity(maps, geo);
            openMenu(results);
            clickItem(results, R.string.str_poilistadapter_startnavigation);
            // The chooser is itself a menu, and item 0 is the first listed app.
            Shadows.shadowOf(TestApp.latestMenu()).clickOnItem(0);
            Intent navi = Shadows.shadowOf(results).getNextStartedActivity();
            assertEquals(maps, navi.getComponent());
            // The link holds the POI's latitude and then its longitude: 53.56,10.01.
            assertEquals("google.navigation:q=53.56,10.01", navi.getDataString());

            // Route here: the main screen is asked to calculate from the own position to the POI.
            openMenu(results);
            // Clearing now ensures the next recorded intent is the route request and not the
            // navigation intent above.
            Shadows.shadowOf(results).clearNextStartedActivities();
            clickItem(results, R.string.str_poilistadapter_calculateroute);
            Intent calc = Shadows.shadowOf(results).getNextStartedActivity();
            assertEquals(POIbaseMainActivity.class.getName(), calc.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            ArrayList<LatLng> waypoints = (ArrayList<LatLng>) calc.getBundleExtra("bundle").getSerializable("routeWaypoints");
            assertEquals(2, waypoints.size());
            // Waypoint 0 is the own position from startApp, checked with a looser tolerance.
            // Waypoint 1 is the POI at 53.56, 10.01.
            assertEquals(53.55, waypoints.get(0).latitude, 1e-4);
            assertEquals(53.56, waypoints.get(1).latitude, 1e-6);
            assertEquals(10.01, waypoints.get(1).longitude, 1e-6);
        } finally {
            server.stop();
        }
    }

    @Test
    public void tappedDestinationMarkerOpensItsMenu() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            POIbaseMainActivity main = (POIbaseMainActivity) SearchFlow.startApp(53.55, 10.00);
            // a long press drops the destination marker; a tap on it opens its menu
            android.graphics.PointF p = new android.graphics.PointF(main.map.getWidth() / 3f, main.map.getHeight() / 3f);
            main.mapFragment.getMapGesture().longPress(p);
            ShadowLooper.idleMainLooper();
            main.mapFragment.getMapGesture().tap(p);
            ShadowLooper.idleMainLooper();
            // The item labels are joined into one string and searched for the route label, so
            // their order does not matter.
            assertTrue(java.util.Arrays.asList(Shadows.shadowOf(TestApp.latestMenu()).getItems()).toString()
                    .contains(main.getString(R.string.str_poilistadapter_calculateroute)));
        } finally {
            server.stop();
        }
    }

    /**
     * Presses the expanded row's asDestination button and idles the main looper, so the menu
     * dialog exists when TestApp.latestMenu is read.
     */
    private static void openMenu(SearchResultActivity results) {
        results.findViewById(R.id.asDestination).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Finds the item by its label from resources rather than by position, clicks it, and idles the
     * looper so the item's effect is done before the caller checks it.
     */
    private static void clickItem(SearchResultActivity results, int item) {
        android.app.AlertDialog menu = TestApp.latestMenu();
        CharSequence[] items = Shadows.shadowOf(menu).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(results.getString(item))) {
                Shadows.shadowOf(menu).clickOnItem(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no label matched. The message lists the labels the menu did have.
        throw new AssertionError("no menu item " + results.getString(item) + " in " + java.util.Arrays.toString(items));
    }
}
