/*
 * Handles a choice from a POI menu built from item texts. The text at position which is compared
 * with localized strings in a fixed order, and the first match picks one action. The actions are:
 * route to the point (after confirmation if a route is active), choose an installed navigation
 * app, delete or add an intermediate target, start POI creation, or add or remove a favorite.
 * Route changes either recalculate directly in POIbaseMainActivity or are packed into an Intent
 * that starts it. NaviStopConfirmListener, PoiActionCallback and PoiActionRunnable carry the
 * deferred route choice.
 */
package app.routing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.Toast;

import iconcache.PoiStore;
import app.outline.j_2;
import androidx.fragment.app.FragmentActivity;

import app.poi.data.CampingPoi;
import app.poi.data.FavoriteStore;
import app.poi.data.PoiApiClient;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.routing.RouteWaypoint;

import de.calrenix.poibase.R;
import de.calrenix.poibase.gui.CockpitActivity;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.gui.SelectOvActivity;
import de.calrenix.poibase.services.PoiwarnerService;

import iconcache.IconCaches;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class PoiMenuListener implements DialogInterface.OnClickListener {
    /**
     * Menu texts in display order; which indexes this list and every entry is cast to String.
     */
    public final ArrayList items;
    public final Activity activity;
    public final Map map;
    /**
     * The device position, used only by the route calculation entries; latitude and longitude
     * below are the menu's target point.
     */
    public final double currentLatitude;
    public final double currentLongitude;
    public final double latitude;
    public final double longitude;
    /**
     * The waypoint that the delete entry removes from the current route.
     */
    public final RouteWaypoint waypoint;
    /**
     * The favorite that the remove entry unsets; it is read only in that branch, which needs it
     * non-null.
     */
    public final CampingPoi favorite;

    public PoiMenuListener(ArrayList items, FragmentActivity activity, Map map, double currentLatitude, double currentLongitude,
                    double latitude, double longitude, RouteWaypoint wp, CampingPoi favorite){
        this.items = items;
        this.activity = activity;
        this.map = map;
        this.currentLatitude = currentLatitude;
        this.currentLongitude = currentLongitude;
        this.latitude = latitude;
        this.longitude = longitude;
        this.waypoint = wp;
        this.favorite = favorite;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reset on every click, before any branch, even when no entry matches.
        RouteManager.rerouteCount = 0;
        // Both route entries share this path, and the chosen text is passed on unchanged, either
        // at once or later through the stored index.
        if (((String) this.items.get(which)).compareTo(activity.getString(R.string.str_poilistadapter_calculateroute)) == 0
                || ((String) this.items.get(which)).compareTo(activity.getString(R.string.str_poilistadapter_calculateroute_setAsStart)) == 0) {
            // With no active route the waypoints are updated immediately; otherwise the same call
            // waits until the user confirms and the session is reset.
            if (RouteManager.getActiveMapRoute() == null) {
                AppUtils.updateRouteWaypoints((String) this.items.get(which),
                        activity, map, currentLatitude, currentLongitude, latitude, longitude);
            } else {
                // setting a new destination stops the running navigation, so ask first
                ConfirmDialog d = new ConfirmDialog(activity, activity.getString(R.string.setDestWillStopNavi), 2);
                d.yesText = activity.getString(R.string.str_yes);
                d.noText = activity.getString(R.string.cancel);
                // Keeps this listener and the position. After the reset, PoiActionRunnable reads
                // items at that position and repeats the call above with these coordinates.
                d.listener = new NaviStopConfirmListener(this,which);
                d.show();
            }
        } else if (((String) this.items.get(which)).compareTo(activity.getString(R.string.str_poilistadapter_startnavigation)) == 0) {
            // let the user choose one of the installed apps that handle geo: links
            float navLatitude = (float) latitude;
            float navLongitude = (float) longitude;
            PackageManager packageManager = activity.getPackageManager();
            // Lists every activity that can view a geo:lat,lon URI, with no query flags.
            List<ResolveInfo> naviApps = packageManager.queryIntentActivities(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:" + navLatitude + "," + navLongitude)), 0);
            // An empty result is not filtered here, so the chooser still opens, just without
            // entries.
            if (naviApps != null) {
                // Labels are filled in the same order as naviApps, so a clicked index also selects
                // the matching ResolveInfo in NaviAppLauncher.
                CharSequence[] labels = new CharSequence[naviApps.size()];
                for (int i = 0; i < naviApps.size(); i++)
                    labels[i] = naviApps.get(i).loadLabel(packageManager);
                // ChoiceDialogBuilder wraps the launcher and forwards the clicked position to it
                // unchanged.
                AlertDialog.Builder builder = new ChoiceDialogBuilder(activity);
                builder.setTitle(activity.getString(R.string.str_choosenaviapp))
                        .setItems(labels, new NaviAppLauncher(naviApps, activity, navLatitude, navLongitude));
                builder.show();
            }
        } else if (((String) this.items.get(which)).compareTo(activity.getString(R.string.delete_middle_target)) == 0) {
            RouteOverlay.clearRoutes(activity);
            // Needs a current route. The waypoint is removed by equality; if it is absent, the
            // route is recalculated unchanged.
            final List<RouteWaypoint> wpList = RouteManager.getCurrentRoute().getRouteWaypoints();
            //delete our targeted waypoint
            wpList.remove(this.waypoint);

            Activity activity2 = this.activity;
            if(activity2 instanceof POIbaseMainActivity){
                // 65535 and the reroute mode are passed as given; the other branch carries the
                // same mode in the intent.
                RouteManager.calculateRoute(activity2,  wpList,
                        65535, RouteManager.RerouteMode.IF_EXISTING_NOT_ON_CUR_ROUTE, false, null);
            } else {
                //hand the waypoints over to the main activity in a bundle
                final ArrayList wpCoords = new ArrayList(2);
                for (RouteWaypoint wp : wpList)
                    wpCoords.add(GeoUtils.toLatLng(wp.getOriginalPosition()));

                // POIbaseMainActivity gets the showApp and startPetrolRouteCalc flags, the
                // coordinate list under routeWaypoints inside the bundle extra, and the reroute
                // mode as a Serializable enum extra.
                final Intent startNew = new Intent(activity, POIbaseMainActivity.class);
                startNew.putExtra("showApp", true);
                startNew.putExtra("startPetrolRouteCalc", true);
                Bundle b = new Bundle();
                b.putSerializable("routeWaypoints", wpCoords);
                startNew.putExtra("petrolCalculationMode", RouteManager.RerouteMode.IF_EXISTING_NOT_ON_CUR_ROUTE);
                startNew.putExtra("bundle", b);
                activity.startActivity(startNew);
            }

        } else if (((String) this.items.get(which)).compareTo(activity.getString(R.string.add_middle_target)) == 0) {

            //clear map from previous objects
            if (activity instanceof POIbaseMainActivity)
                ((POIbaseMainActivity) activity).removeWaypointMarker();
            else if (activity instanceof CockpitActivity)
                ((CockpitActivity) activity).clearNavigationObjects();

            // The new target goes in at index 1, directly after the start. For [start, dest] the
            // list becomes [start, new, dest]; for [start, a, dest] it becomes [start, new, a,
            // dest]. An empty list makes add(1) throw.
            final List<RouteWaypoint> wpList = RouteManager.getCurrentRoute().getRouteWaypoints();
            final RouteWaypoint newWp = new RouteWaypoint(new GeoCoordinate(latitude, longitude));
            newWp.setWaypointType(RouteWaypoint.Type.VIA_WAYPOINT);
            wpList.add(1, newWp); //insert the middle target right after the start point

            //replace the start point with the current position
            if (RouteManager.startCoordinate != null) {
                // Index 0 is replaced only after the insert, so the new target stays at index 1.
                // startCoordinate is preferred, then the converted lastLocation; if neither is
                // available, the old start remains.
                wpList.remove(0);
                wpList.add(0, new RouteWaypoint(RouteManager.startCoordinate));
            } else if (PoiwarnerService.lastLocation != null) {//if we have lastLocation...
                GeoCoordinate gc = GeoUtils.toGeoCoordinate(PoiwarnerService.lastLocation);
                if (gc != null) {
                    wpList.remove(0);
                    wpList.add(0, new RouteWaypoint(new GeoCoordinate(gc)));
                }
            }

            // Drawn routes are cleared once the list is rebuilt and before any recalculation.
            RouteOverlay.clearRoutes(activity);

            //in the main activity the route is calculated directly
            Activity activity2 = this.activity;
            // Unlike deletion, this path uses RerouteMode.NO, both for the direct calculation and
            // in the intent.
            if(activity2 instanceof POIbaseMainActivity){
                RouteManager.calculateRoute(activity2,  wpList,
                        65535, RouteManager.RerouteMode.NO, false, null);
            } else {
                //hand the waypoints over to the main activity in a bundle
                final ArrayList wpCoords = new ArrayList(3);
                for (RouteWaypoint wp : wpList)
                    wpCoords.add(GeoUtils.toLatLng(wp.getOriginalPosition()));

                final Intent startNew = new Intent(activity, POIbaseMainActivity.class);
                startNew.putExtra("showApp", true);
                startNew.putExtra("startPetrolRouteCalc", true);
                Bundle b = new Bundle();
                b.putSerializable("routeWaypoints",wpCoords);
                startNew.putExtra("petrolCalculationMode", RouteManager.RerouteMode.NO);
                startNew.putExtra("bundle", b);
                activity.startActivity(startNew);
            }


        } else if (((String) this.items.get(which)).compareTo(activity.getString(R.string.new_poi_menu)) == 0) {
            //clear map from previous objects
            if (activity instanceof POIbaseMainActivity)
                ((POIbaseMainActivity) activity).removeWaypointMarker();

            // Creating a POI requires an active purchase; otherwise only the account dialog is
            // shown.
            if (!PoiApiClient.INSTANCE.hasActivePurchase()){
                AppUtils.showCreateAccountDialog(activity, activity.getString(R.string.user_account_or_login_missing));
            } else {
                final Intent poiTypeSelect = new Intent(activity, SelectOvActivity.class);
                // In that case the selection uses group 13, filters out the listed type ids and
                // hides search; otherwise the group parameter is empty.
                if(AppUtils.isVariantOneOrFlag()){
                    poiTypeSelect.putExtra("groupParam","13");
                    poiTypeSelect.putExtra("IsGroupSel",true);
                    poiTypeSelect.putExtra("filterOut","50,480,521,204,411,557");
                    poiTypeSelect.putExtra("showSearch",false);
                } else {
                    poiTypeSelect.putExtra("groupParam","");
                }
                // The same code is stored as an extra and used for startActivityForResult, so the
                // result returns to the activity's onActivityResult under 1451.
                poiTypeSelect.putExtra("requestCode", 1451); //-->onActivityResult()
                poiTypeSelect.putExtra("OnlySelectOne", true);
                poiTypeSelect.putExtra("gps_lat", latitude);
                poiTypeSelect.putExtra("gps_lon", longitude);
                activity.startActivityForResult(poiTypeSelect, 1451);
            }
        } else if (((String) this.items.get(which)).compareTo(activity.getString(R.string.str_create_favorite)) == 0){
            // The favorite is a new CampingPoi at the menu's point, with promoteCategory called
            // with 0 and an empty label.
            CampingPoi cp = new CampingPoi();
            cp.longitude = longitude;
            cp.latitude = latitude;
            cp.promoteCategory(0);
            // The name combines the current time in the pattern yyyy-MM-dd HH:mm, taken from a
            // German-locale calendar, with the localized destination_from_map text.
            cp.name = j_2.l(DateFormat.format("yyyy-MM-dd HH:mm", Calendar.getInstance(Locale.GERMAN)).toString()," ")
                    .append(activity.getString(R.string.destination_from_map)).toString();
            cp.label = "";
            PoiStore bitmapCache = IconCaches.bitmapCache;
            // An id is taken from the bitmap cache before the POI is cached and flagged as a
            // favorite.
            cp.poiId = bitmapCache.nextId();
            bitmapCache.cachePoi(cp);
            FavoriteStore.setPoiFavorite(cp, true);
            String msgStr = activity.getString(R.string.poi_added_to_favorites);
            Toast.makeText(activity, msgStr, Toast.LENGTH_LONG).show();
        } else if (((String) this.items.get(which)).compareTo(activity.getString(R.string.str_remove_favorite)) == 0){
            // Removal matches on the favorite's coordinates, with empty strings for the two text
            // fields, and uses 0 as the first argument.
            FavoriteStore.setLocationFavorite(0, new FavoriteStore.FavoriteLocation(favorite.latitude,favorite.longitude,"",""), false);
            String msgStr = activity.getString(R.string.poi_deleted_from_favorites);
            Toast.makeText(activity, msgStr, Toast.LENGTH_LONG).show();
        }
    }
}
