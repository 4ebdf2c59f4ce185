/*
 * Edits a multi-waypoint route. Waypoints held in the shared IconCaches.retryCache list appear in
 * an expandable list and on the map; calculateRoutes computes missing legs one at a time,
 * drawRouteOverlays draws them into two lazily created map containers, and loadSavedRoute persists
 * the list. loadRoute holds the static routeLock until activateRoute or a recalculation reports
 * completion. Map setup happens in onFragmentViewCreated, and the first loadRoute(0) runs from
 * onEngineReady or, when the engine finishes later, through pendingRouteRefresh. onStart binds
 * PoiwarnerService and onStop detaches from it under stateLock.
 */
package de.calrenix.poibase.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolyline;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.common.ViewRect;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapGesture;
import com.here.android.mpa.mapping.MapLabeledMarker;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapOverlayType;
import com.here.android.mpa.mapping.MapPolyline;
import com.here.android.mpa.mapping.MapProxyObject;
import com.here.android.mpa.mapping.MapState;
import com.here.android.mpa.mapping.TrafficEvent;
import com.here.android.mpa.mapping.TrafficEventObject;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteTta;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.routing.RoutingError;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.settings.RouteCalculationSettings;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;
import de.calrenix.poibase.settings.values.pois.TruckBlockingsVisible;
import de.calrenix.poibase.settings.values.routing.EnvironmentZonesClass;
import de.calrenix.poibase.settings.values.routing.RouteProfile;

import app.routing.RouteManager;
import app.routing.AppUtils;
import app.routing.MapHelper;
import app.routing.GeoUtils;
import geo.GeoPoint;
import app.routing.InfoBubble;
import app.routing.ConfirmDialog;
import app.routing.RouteManager2;
import app.routing.ChoiceDialogBuilder;
import app.routing.TextNormalizer;
import app.routing.MarkerMenuListener;

import java.lang.ref.WeakReference;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Semaphore;

import app.markers.MarkerGroup;

import app.routing.PoiEditState;
import app.routing.RouteSegment;

import iconcache.IconCaches;
import iconcache.ItemList2;

import de.calrenix.poibase.gui.RouteListAdapter.RouteGroup;

import enums.FilterCategory;

import app.ui2.ActivityRefreshTask;
import app.ui2.AdapterRefreshTask;
import app.ui2.ClickHandler;
import app.ui2.RouteCalculationCallback;
import app.ui2.RouteListRefreshTask;
import app.ui2.RouteTouchListener;
import app.ui2.RouteUpdateTask;

import app.poi.data.CampingPoi;
import app.poi.data.PoiQuery;
import app.poi.data.RouteLoader;
import app.poi.data.RouteStore;

public class RouteActivity extends BaseMapActivity implements RouteWaypointListFragment.OnRouteWaypointListViewCreatedListener, BasePoiInfoFragment.PoiInfoCallbacks, RouteWaypointBarFragment.OnRouteWaypointBarViewCreatedListener, RouteListFragment.OnRouteListViewCreatedListener, RouteBarFragment.OnRouteBarFragmentViewCreated {
  /**
   * One permit shared by every instance, because the field is static. loadRoute takes it with
   * tryAcquire and starts a RouteLoadTask thread when it is already taken. The permit is given
   * back inside the completion callbacks of activateRoute or calculateRoutes, so it stays held
   * across the asynchronous load and, on a settings mismatch, until the user answers the dialog.
   */
  public static final Semaphore routeLock = new Semaphore(1);

  // Service binding
  public final ServiceConnection serviceConnection = new ServiceConnection() {
    // Registration happens under PoiwarnerService.stateLock, the same lock onStop uses to detach, so
    // attach and detach cannot interleave.
    @Override
    public final void onServiceConnected(ComponentName className,
                                         IBinder service) {
      // Keep the binder of the bound service
      poiwarnerService = (PoiwarnerService.ServiceBinder) service;

      synchronized (PoiwarnerService.stateLock) {
        poiwarnerService.addConnection(this);
        // Clears any activity reference the service still holds before this activity registers
        // itself, all inside the lock.
        poiwarnerService.getService().activityRef = null;
        poiwarnerService.registerActivity(RouteActivity.this);
      }

      // Set only after registration finishes. onStop detaches from the service only while this is
      // true, so a stop that comes before the connection skips the detach block and just unbinds.
      serviceBound = true;
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
      // Only the flag is cleared; poiwarnerService keeps the old binder, but onStop no longer
      // touches it because serviceBound is false.
      serviceBound = false;
    }
  };
  /**
   * Binder of the bound service, null until onServiceConnected runs and again after onStop
   * detaches; the engine init callback checks it before calling onMapReady.
   */
  public PoiwarnerService.ServiceBinder poiwarnerService;
  public boolean serviceBound;
  /**
   * Set by startNavigation just before CockpitActivity starts, so the onPause caused by that
   * launch skips the route update from the current position; onPause and onResume reset it.
   */
  public boolean launchingCockpit = false;

  // Sort ascending / descending
  public boolean sortAscending = false;

  // Deferred onEngineReady request
  public boolean pendingRouteRefresh = false;

  /**
   * Filled in onFragmentViewCreated; onDestroy uses it to hide the position indicator.
   */
  public AndroidXMapFragment mapFragment = null;

  // Here Map object
  public Map hereMap;

  // RouteWaypointListFragment fragment
  public RouteWaypointListFragment waypointListFragment = null;
  // RouteListFragment fragment
  public RouteListFragment routeListFragment = null;

  // Marker controller
  public InfoBubble markerController;
  /**
   * Group position of the one expanded waypoint-list group, -1 when none. onGroupExpand collapses
   * the previous group before storing the new one, so these listeners keep at most one group open;
   * onGroupCollapse, showRouteList and onResume reset it.
   */
  public int expandedGroupIndex = -1;
  /**
   * Share of the layout weight given to the list frame by setPanelFraction; the map frame gets 1 -
   * slideOffset, so 0.5 splits the screen evenly.
   */
  public float slideOffset = 0.5f;
  /**
   * Replaced in onCreate by the FilterCategory table entry that the sortorder intent extra picks.
   */
  public int sortOrder = 1;
  /**
   * Both containers are created by the first resetMapContainers call and added to hereMap; later
   * calls only empty them. This one is a road overlay holding the leg polylines.
   */
  public MapContainer routeContainer = null;
  /**
   * Holds the waypoint, start and end markers and gets z-index 4001 when created.
   */
  public MapContainer markerContainer = null;
  /**
   * Saved route group last loaded through the load button of the saved-route list.
   */
  public RouteGroup selectedRoute = null;

  // Callback after route refresh
  public final RouteCompletionCallback refreshCallback = new RouteCompletionCallback() {
    // Runs after loadRoute(0, ...) started from onEngineReady or from the deferred refresh after
    // engine init, and scrolls the waypoint list to the current waypoint.
    @Override
    public void onComplete() {
      // Completion may arrive on a worker thread, so the call re-posts itself to the main thread
      // and returns; the posted run calls onComplete again, which now passes this check and
      // reaches the list code.
      if (!AppUtils.isMainThread()) {
        AppUtils.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            onComplete();
          }
        });
        return;
      }

      // Scroll to the next waypoint
      PoiEditState nextWaypoint = RouteManager2.findCurrentWaypoint();
      if (nextWaypoint != null)
        scrollToWaypoint(nextWaypoint, false);
    }
  };

  static {
    new Semaphore(1);
  }

  /**
   * Shows a one-button help dialog unless the hide flag is set. Ticking the checkbox and pressing
   * OK sets the flag, so later calls return without a dialog. The dialog is built with the
   * application instance, not with an activity.
   */
  public static void showSelectWaypointHelp() {
    if (!AppSettings.hideSelectWaypointHelp.isFlagSet()) {
      ConfirmDialog messageDialog = new ConfirmDialog(PoibaseApp.getInstance(), PoibaseApp.getInstance().getString(R.string.selectWaypointHelp), 1);
      messageDialog.yesText = "OK";
      messageDialog.setCheckboxText(PoibaseApp.getInstance().getString(R.string.dont_show_any_more));
      messageDialog.cancelable = true;
      messageDialog.listener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onNegative(Boolean checked) {
        }

        @Override
        public void onPositive(Boolean checked) {
          // Do not show the help again
          if (checked)
            AppSettings.hideSelectWaypointHelp.setFlag(true, 2);
        }
      };
      messageDialog.show();
    }
  }

  /**
   * Called from the worker threads that onPause starts. The leg is shown only when
   * fillCurrentPositionWaypoint is true and the waypoint list adapter exists; the info bubble is
   * cleared whenever a marker controller exists, whatever the flag.
   */
  public static void finishRouteUpdate(RouteActivity routeActivity, RouteSegment currentRoute, boolean fillCurrentPositionWaypoint) {
    // Apply the current route only when routes are initialized
    if (fillCurrentPositionWaypoint) {
      if ((routeActivity.waypointListFragment != null) && (routeActivity.waypointListFragment.waypointAdapter != null))
        RouteManager2.showRoute(routeActivity, currentRoute);
    }

    // Update markers
    if (routeActivity.markerController != null)
      routeActivity.markerController.clearBubble();
  }

  /**
   * Returns null until the waypoint list and its adapter exist, so the start button and the
   * current-position button treat an unready list like having no current leg.
   */
  public static RouteSegment getCurrentRouteItem(RouteActivity routeActivity, boolean forceRoutesInitialized) {
    // Initialized routes?
    if ((routeActivity.waypointListFragment == null) || (routeActivity.waypointListFragment.waypointAdapter == null))
      return null;

    // Get current route to start navigation on that
    return RouteManager2.findNextLeg(forceRoutesInitialized);
  }

  /**
   * Sums length and duration over legs that already have a route: legs of 1200 and 800 plus one
   * uncalculated leg give a total distance of 2000. The totals go to RouteInfoUpdater on the main
   * thread, the containers are emptied without touching the waypoint list, the overlays are
   * redrawn and centered, and the list refresh is posted last.
   */
  public static void redrawRoutes(RouteActivity routeActivity) {
    int totalTime = 0;
    int totalDistance = 0;
    for (RouteSegment routeItem : IconCaches.retryCache.collectLinks()) {
      if (routeItem.route == null)
        continue;

      totalDistance += routeItem.length;
      totalTime += routeItem.duration;
    }

    AppUtils.runOnMainThread(new RouteInfoUpdater(routeActivity, totalDistance, totalTime));
    // false keeps the waypoints. drawRouteOverlays only adds objects, so the containers must be
    // emptied first or every marker and polyline would be added a second time.
    routeActivity.resetMapContainers(false);
    drawRouteOverlays(routeActivity.hereMap, routeActivity.mapState, routeActivity.routeContainer, routeActivity.markerContainer, true);
    AppUtils.runOnMainThread(new RouteListRefreshTask(routeActivity));
  }

  /**
   * Without a name, the name is read from the settings store called route_<id>, for example
   * route_7 for id 7, which is released right after. The list is marked started before
   * loadSavedRoute runs, and SaveRouteCallback receives the id, activity and name.
   */
  public static void loadRouteById(RouteActivity routeActivity, int routeId, String routeName) {
    IconCaches.retryCache.markStarted();
    if (routeName == null) {
      RouteCalculationSettings routeCalculationSettings = new RouteCalculationSettings("route_" + routeId);
      routeName = routeCalculationSettings.getRouteName();
      routeCalculationSettings.closeAndRelease();
    }
    SaveRouteCallback lOnRouteLoaded = new SaveRouteCallback(routeId, routeActivity, routeName);
    routeActivity.loadSavedRoute(routeId, routeName, lOnRouteLoaded);
  }

  /**
   * Marks the leg's start waypoint passed and drops any pending insert before handing the leg to
   * RouteManager.showRoute with rerouting off.
   */
  public static void startNavigation(RouteActivity routeActivity, RouteSegment routeItem) {
    RouteManager2.markWaypointPassed(routeItem.start);
    RouteListAdapter2.pendingWaypoint = null;

    // Let router chose
    ArrayList<Route> routeList = new ArrayList<>(1);
    // The list holds the leg's route, or stays empty when the leg has none and the router has to
    // choose.
    if (routeItem.route != null)
      routeList.add(routeItem.route);
    RouteManager.showRoute(routeActivity, routeList, RouteManager.RerouteMode.NO, true, null);

    // Switch to activity
    routeActivity.launchingCockpit = true;
    Intent intent = new Intent(routeActivity, CockpitActivity.class);
    intent.putExtra("showApp", true);
    routeActivity.startActivity(intent);
  }

  /**
   * Sets the main button text and the visibility of the remove-next-waypoint button from the
   * navigation state. During navigation the remove button shows only with more than two waypoints
   * and a current waypoint: three waypoints with a current one show it, two hide it.
   */
  public static void updateButtons(RouteActivity routeActivity) {
    // View work must run on the main thread, so calls from other threads are re-posted through
    // RouteUpdateTask.
    if (!AppUtils.isMainThread()) {
      AppUtils.runOnMainThread(new RouteUpdateTask(routeActivity));
      return;
    }

    Button addLocationOrRoute = routeActivity.findViewById(R.id.addLocationToRouteOrStart);
    // Returns when the waypoint bar layout has not been inflated.
    if (addLocationOrRoute == null)
      return;
    Button removeNextWP = routeActivity.findViewById(R.id.removeNextWaypoint);
    if (RouteManager.getActiveMapRoute() != null) {
      addLocationOrRoute.setText(routeActivity.getString(R.string.aaExitNavigation));

      PoiEditState currentWaypoint = RouteManager2.findCurrentWaypoint();
      if ((IconCaches.retryCache.size() > 2) && (currentWaypoint != null))
        removeNextWP.setVisibility(View.VISIBLE);
      else
        removeNextWP.setVisibility(View.GONE);
    } else {
      addLocationOrRoute.setText(routeActivity.getString(R.string.applyRoute));
      removeNextWP.setVisibility(View.GONE);
    }
  }

  /**
   * Adds objects in three passes: one marker per waypoint, one polyline per calculated leg while
   * collecting their bounding box, then start and end markers with z-index 1 above the waypoint
   * markers at 0. It only adds, so callers empty the containers first through resetMapContainers.
   * With centerOnOverlays the map zooms to the legs' box or, when no leg is calculated, centers on
   * the first waypoint.
   */
  public static void drawRouteOverlays(Map hereMap, MapPoiController mapState, MapContainer routeContainer, MapContainer markerContainer, boolean centerOnOverlays) {
    // Add all way points as markers
    for (PoiEditState waypointItem : IconCaches.retryCache.copyItems()) {
      // Waypoints with a POI id, and type-3 waypoints while the filter is off, get the plain
      // waypoint icon tagged with their PoiEditState; the tap handler resolves such tags through
      // resolvePoi. All other waypoints get a marker from createMarker.
      if (((waypointItem.state == 3) && !AppUtils.isFilterEnabled()) || (waypointItem.poiId != -1)) {
        if ((waypointItem.poiId == -1) && ((waypointItem.state != 3) || AppUtils.isFilterEnabled()))
          continue;

        // Icons are 45 by 45 dp; when the bitmap cannot be made, the waypoint gets no marker and
        // the loop goes on.
        Bitmap bmp = MapHelper.createBitmapDp(PoibaseApp.getInstance(), R.drawable.ic_navi_waypoint, 45, 45);
        if (bmp != null) {
          Image ico = new Image();
          ico.setBitmap(bmp);
          GeoCoordinate lGeoCoord = waypointItem.point.getCoordinate();
          // Altitude is forced to 0 here and for every other marker coordinate and polyline point
          // drawn by this method.
          lGeoCoord.setAltitude(0d);
          MapMarker mapMarker = new MapMarker(lGeoCoord, ico);
          // Anchoring at (0, height) pins the icon's bottom-left corner to the coordinate.
          mapMarker.setAnchorPoint(new PointF(0, bmp.getHeight()));
          mapMarker.setTag(waypointItem);
          mapMarker.setZIndex(0);
          markerContainer.addMapObject(mapMarker);
        }
        continue;
      }

      // Every other waypoint gets its marker from the listener cache, keyed by the POI id of the
      // object that createPoi returns for the waypoint's index.
      MarkerGroup markerHolder = IconCaches.listenerCache.getOrCreateEntry(mapState, waypointItem.createPoi(waypointItem.getIndex(), mapState, true).poiId);
      CampingPoi poiRecord = IconCaches.bitmapCache.getPoi(markerHolder.id);
      if (poiRecord != null) {
        String poiName = poiRecord.getNameOrEmpty();
        // The same name is set for six language codes; labels stay untouched when the POI is not
        // in the bitmap cache.
        if (markerHolder.marker instanceof MapLabeledMarker) {
          ((MapLabeledMarker) markerHolder.marker).setLabelText("ger", poiName);
          ((MapLabeledMarker) markerHolder.marker).setLabelText("eng", poiName);
          ((MapLabeledMarker) markerHolder.marker).setLabelText("fre", poiName);
          ((MapLabeledMarker) markerHolder.marker).setLabelText("ita", poiName);
          ((MapLabeledMarker) markerHolder.marker).setLabelText("spa", poiName);
          ((MapLabeledMarker) markerHolder.marker).setLabelText("dut", poiName);
        }
      }

      markerHolder.marker.setZIndex(0);
      markerContainer.addMapObject(markerHolder.marker);
      markerHolder.marker.hashCode();
    }

    // Decode current route
    GeoBoundingBox boundingBox = null;
    // routeIdx counts drawn legs only, skipping those without a route, and picks both the palette
    // color and the z-order.
    int routeIdx = 0;
    boolean currentRoute = false;
    for (RouteSegment routeItem : IconCaches.retryCache.collectLinks()) {
      if (routeItem.route == null)
        continue;

      // The box grows to cover every calculated leg; it stays null when no leg has a route, which
      // later switches the zoom to centering on the first waypoint.
      if (boundingBox == null)
        boundingBox = routeItem.route.getBoundingBox();
      else if (routeItem.route.getBoundingBox() != null)
        boundingBox = boundingBox.merge(routeItem.route.getBoundingBox());

      MapPolyline mapPolyline = new MapPolyline();
      List<GeoCoordinate> mapPolyLineList = routeItem.route.getRouteGeometry();
      for (GeoCoordinate geoCoordinate : mapPolyLineList)
        geoCoordinate.setAltitude(0d);
      GeoPolyline gps = new GeoPolyline(mapPolyLineList);
      mapPolyline.setGeoPolyline(gps);
      // Best-known location as a map coordinate, used for the 75 m proximity test when no
      // navigation route is active; null without a fix, which fails that test.
      GeoCoordinate geoCoordinate = GeoUtils.toGeoCoordinate(PoiwarnerService.getBestLocation());
      // Only the first matching route is highlighted as the current one
      if (!currentRoute && (((RouteManager.getActiveMapRoute() != null) && RouteManager2.routesMatch(RouteManager.getActiveMapRoute().getRoute(), routeItem.route)) || ((RouteManager.getActiveMapRoute() == null) && (geoCoordinate != null) && (PoiwarnerService.getBestLocation() != null) && (gps.getNearest(GeoUtils.toGeoCoordinate(PoiwarnerService.getBestLocation())).distanceTo(geoCoordinate) <= 75.0)))) {
        currentRoute = true;

        mapPolyline.setLineColor(Color.argb(200, 0, 0, 255));
        // The flag is rewritten for every leg on each redraw, so it reflects the latest drawing
        // only.
        routeItem.highlighted = true;
        mapPolyline.setZIndex(101);
      } else {
        mapPolyline.setLineColor(routeColor(routeIdx));
        routeItem.highlighted = false;
        mapPolyline.setZIndex(100 - routeIdx);
      }
      mapPolyline.setLineWidth(20);
      routeContainer.addMapObject(mapPolyline);
      routeIdx++;
    }

    // Add start waypoint as marker
    if (IconCaches.retryCache.size() > 0) {
      // Start marker at the first waypoint, with z-index 1 above the waypoint markers.
      Bitmap bmp = MapHelper.createBitmapDp(PoibaseApp.getInstance(), R.drawable.ic_navi_start, 45, 45);
      if (bmp != null) {
        Image ico = new Image();
        ico.setBitmap(bmp);
        GeoCoordinate lGeoCoord = IconCaches.retryCache.getItem(0).point.getCoordinate();
        lGeoCoord.setAltitude(0d);
        MapMarker mapMarker = new MapMarker(lGeoCoord, ico);
        mapMarker.setAnchorPoint(new PointF(0, bmp.getHeight()));
        mapMarker.setTag("startingMarker");
        mapMarker.setZIndex(1);
        markerContainer.addMapObject(mapMarker);
      }
    }

    // Add end waypoint as marker
    if (IconCaches.retryCache.size() > 1) {
      // Needs at least two waypoints, so with one waypoint only the start marker appears; this one
      // sits at the last waypoint.
      Bitmap bmp = MapHelper.createBitmapDp(PoibaseApp.getInstance(), R.drawable.ic_navi_route_end, 45, 45);
      if (bmp != null) {
        Image ico = new Image();
        ico.setBitmap(bmp);
        ItemList2 routeList = IconCaches.retryCache;
        GeoCoordinate lGeoCoord = routeList.getItem(routeList.size() - 1).point.getCoordinate();
        lGeoCoord.setAltitude(0d);
        MapMarker mapMarker = new MapMarker(lGeoCoord, ico);
        mapMarker.setAnchorPoint(new PointF(0, bmp.getHeight()));
        mapMarker.setTag("endMarker");
        mapMarker.setZIndex(1);
        markerContainer.addMapObject(mapMarker);
      }
    }

    // Zoom map
    if (centerOnOverlays) {
      // With no calculated leg the box is null and the map instead centers on the first waypoint
      // at zoom 15, if there is one.
      if (boundingBox != null) {
        try {
          // Fits the box inside a view rectangle inset 150 px from each edge; on a 1080 by 1920
          // map that is a 780 by 1620 area starting at (150, 150). Failures are printed and
          // ignored.
          hereMap.zoomTo(boundingBox, new ViewRect(150, 150, hereMap.getWidth() - 300, hereMap.getHeight() - 300), Map.Animation.LINEAR, -1.0f);
        } catch (Exception exception) {
          exception.printStackTrace();
        }
      } else if (IconCaches.retryCache.size() > 0)
        hereMap.setCenter(IconCaches.retryCache.getItem(0).point.getCoordinate(), Map.Animation.LINEAR, 15.0d, -1.0f, -1.0f);
    }
  }

  /**
   * Returns HERE style solid route color
   *
   * @param counter to index color
   * @return color value
   */
  public static int routeColor(int counter) {
    // Ten colors repeat by counter % 10, so counter 12 gives case 2, the same purple as counter 2.
    // A negative counter gives a negative remainder and falls to the default red.
    switch (counter % 10) {
      case 0:
        return Color.argb(200, 255, 153, 51);
      case 1:
        return Color.argb(200, 102, 204, 0);
      case 2:
        return Color.argb(200, 153, 51, 255);
      case 3:
        return Color.argb(200, 255, 51, 255);
      case 4:
        return Color.argb(200, 255, 51, 153);
      case 5:
        return Color.argb(200, 255, 153, 153);
      case 6:
        return Color.argb(200, 51, 153, 255);
      case 7:
        return Color.argb(200, 51, 255, 255);
      case 8:
        return Color.argb(200, 255, 255, 51);
      case 9:
        return Color.argb(200, 0, 102, 51);
      default:
        return Color.argb(200, 255, 0, 0);
    }
  }

  /**
   * Builds a POI named with the current-position string from the best-known location, which must
   * be available because it is dereferenced, and inserts it at index 0 as a state-2 waypoint; the
   * true flag makes insertWaypoint mark it passed.
   */
  public final void addCurrentPositionWaypoint() {
    CampingPoi poiRecord = new CampingPoi();
    poiRecord.longitude = PoiwarnerService.getBestLocation().getLongitude();
    poiRecord.latitude = PoiwarnerService.getBestLocation().getLatitude();
    poiRecord.name = getString(R.string.str_searchactivity_curpos);
    insertWaypoint(poiRecord, 0, true, 2);
  }

  /**
   * Inserts a new waypoint at idx into both the list adapter and IconCaches.retryCache after
   * removing state-2 waypoints. With idx inside the list, state-2 waypoints from idx back to the
   * start are removed; with idx at or past the end, RouteManager2.removeWaypointsWithState(2) does
   * the removal. Example: [A(state 2), B, C] with idx 1 anchors on B, removes A, recomputes idx as
   * 0 and yields [new, B, C].
   */
  public final void insertWaypoint(CampingPoi poiRecord, int idx, boolean fillMapCenter, int wpType) {
    RouteListAdapter2 routeExpandableAdapter = waypointListFragment.waypointAdapter;
    PoiEditState anchorWaypoint;
    boolean viaPointsRemoved;
    // The anchor is the waypoint the new one must end up in front of after any removals. A type-2
    // waypoint at idx is about to be removed, so the anchor becomes the next waypoint instead, or
    // none when it is the last one, and the new point is appended.
    if (idx < IconCaches.retryCache.size()) {
      PoiEditState waypointItem = IconCaches.retryCache.getItem(idx);
      if (waypointItem.state == 2) {
        RouteSegment routeItem = waypointItem.nextLeg;
        if (routeItem != null)
          anchorWaypoint = routeItem.end;
        else
          anchorWaypoint = null;
      } else
        anchorWaypoint = waypointItem;

      // Remove via points walking back from the insert position
      viaPointsRemoved = false;
      if (IconCaches.retryCache.size() > 0) {
        // Walks backward through previousLeg links until a waypoint has no previous leg, so only
        // waypoints at or before idx are touched.
        while (waypointItem != null) {
          if (waypointItem.state == 2) {
            IconCaches.retryCache.removeItem(waypointItem);
            viaPointsRemoved = true;
            IconCaches.retryCache.markStarted();
          }
          RouteSegment routeBefore = waypointItem.previousLeg;
          if (routeBefore != null)
            waypointItem = routeBefore.start;
          else
            waypointItem = null;
        }
      }
    } else {
      // Appending: with no anchor, any removal reported here sends the new point to the list end.
      viaPointsRemoved = RouteManager2.removeWaypointsWithState(2);
      anchorWaypoint = null;
    }

    // Removals shift indexes, so idx is rebuilt from the anchor's new position or, without an
    // anchor, set to the list size.
    if (viaPointsRemoved) {
      if (anchorWaypoint != null) {
        idx = IconCaches.retryCache.indexOf(anchorWaypoint);
        // Aborts with a RuntimeException when the anchor is no longer in the list.
        if (idx == -1)
          throw new RuntimeException("waypoint index not found");
      } else
        idx = IconCaches.retryCache.size();
    }

    // The map jumps without animation to the inserted point.
    hereMap.setCenter(poiRecord.getCoordinate(), Map.Animation.NONE);
    routeExpandableAdapter.addWaypoint(idx, new GeoPoint(poiRecord.getCoordinate()), false, false, poiRecord.getNameOrEmpty());
    PoiEditState waypointItem1 = new PoiEditState(new GeoPoint(poiRecord.getCoordinate()));
    waypointItem1.name = poiRecord.getNameOrEmpty();
    waypointItem1.description = "";
    waypointItem1.state = wpType;
    RouteListAdapter2.pendingWaypoint = null;
    // New waypoints carry POI id -1, the value used for points without a POI, and a fresh icon id
    // from the bitmap cache.
    waypointItem1.poiId = -1;
    waypointItem1.iconId = IconCaches.bitmapCache.nextId();
    IconCaches.retryCache.insertItem(idx, waypointItem1);

    // With fillMapCenter set, the new waypoint is marked passed, which is what the
    // current-position inserts ask for.
    if (fillMapCenter)
      RouteManager2.markWaypointPassed(waypointItem1);
  }

  /**
   * Inserts at the index of the leg's end waypoint, so the new point lands between the leg's start
   * and end: for a leg from index 1 to 2 it goes in at 2 and the old end moves to 3, unless
   * state-2 removals shift them first.
   */
  public final void insertWaypointAfter(CampingPoi poiRecord, RouteSegment routeItemRef, boolean fillMapCenter, int wpType) {
    IconCaches.retryCache.size();
    int posInMap = routeItemRef.end.getIndex();

    insertWaypoint(poiRecord, posInMap, fillMapCenter, wpType);
  }

  /**
   * Replaces the in-memory route with route routeId from the database and then activates it. It
   * runs on the main thread and only while holding routeLock. Waypoints are refreshed and cleared,
   * the containers emptied, stored waypoints appended in cursor order, POI details fetched on a
   * worker thread, and the stored route settings compared with the current ones before
   * activateRoute runs.
   */
  public final void loadRoute(int routeId, RouteCompletionCallback onComplete) {
    // Callers on other threads are re-posted with the same arguments.
    if (!AppUtils.isMainThread()) {
      AppUtils.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          RouteActivity.this.loadRoute(routeId, onComplete);
        }
      });
      return;
    }

    // tryAcquire does not block the main thread; a taken lock hands the whole load to a
    // RouteLoadTask on its own thread and returns.
    if (!routeLock.tryAcquire()) {
      Runnable wait = new RouteLoadTask(this, routeId, onComplete);
      new Thread(wait).start();
      return;
    }

    RouteListAdapter2 routeExpandableAdapter = waypointListFragment.waypointAdapter;

    // Each waypoint is refreshed with the current mapState before the list is emptied.
    for (PoiEditState lWaypointItem : IconCaches.retryCache.copyItems())
      lWaypointItem.refresh(mapState, false);
    IconCaches.retryCache.clear();

    // Clear childs
    if (routeContainer != null)
      routeContainer.removeAllMapObjects();
    if (markerContainer != null)
      markerContainer.removeAllMapObjects();

    // iterate in waypoint tree
    final RouteStore routeDbLoader = new RouteStore();
    SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();
    RouteStore.RouteWaypointCursor lReader = routeDbLoader.new RouteWaypointCursor(db, routeId);
    // Appends at the current size, so the stored order is kept; the loop ends when nextWaypoint
    // returns null.
    for (PoiEditState trackableWaypointItem = lReader.nextWaypoint(); trackableWaypointItem != null; trackableWaypointItem = lReader.nextWaypoint())
      IconCaches.retryCache.insertItem(IconCaches.retryCache.size(), trackableWaypointItem);
    if (lReader.cursor != null)
      lReader.cursor.close();
    routeExpandableAdapter.notifyDataSetChanged();

    // Fill properties of all pois
    new Thread(new Runnable() {
      @Override
      public void run() {

        // Refresh all POIs of the route
        PoiQuery serverRequest = new PoiQuery();
        // Builds a comma-separated id list: POI ids 12 and 40 give 12,40 once the trailing comma
        // is cut. Waypoints with id -1 are skipped, and an empty list sends no request.
        String lIds = "";
        for (PoiEditState waypointItem : IconCaches.retryCache.copyItems()) {
          if (waypointItem.poiId != -1)
            lIds = lIds + waypointItem.poiId + ",";
        }
        if (lIds.length() > 0) {
          // Remove last delimiter
          lIds = lIds.substring(0, lIds.length() - 1);
          serverRequest.attributes = "latest_up_vote,settings,contact/currently_opened";
          serverRequest.poiId = lIds;
          PoibaseApp.getInstance().settings.fetchPois(serverRequest, new ClickHandler(), null);
        }
      }
    }).start();

    RouteCalculationSettings routeCalculationSettings = new RouteCalculationSettings("route_" + routeId);
    boolean compareOnly = true;
    // Compare mode; a false result means the stored route settings differ from the current ones,
    // and the dialog lets the user choose which to use.
    boolean compatibleRoute = routeCalculationSettings.loadFromStore(compareOnly);
    routeCalculationSettings.closeAndRelease();
    if (!compatibleRoute) {
      ConfirmDialog messageDialog = new ConfirmDialog(this, getString(R.string.routeSettingsMismatch), 2);
      messageDialog.yesText = getString(R.string.routeMismatchSelectFromSaved);
      messageDialog.noText = getString(R.string.routeMismatchSelectFromCurrent);
      messageDialog.cancelListener = new DialogCancelListener(messageDialog);
      messageDialog.listener = new ConfirmDialog.ConfirmListener() {
        // Keeps the current settings: the list is marked started and calculateRoutes computes each
        // leg that has no route; its result releases the lock, runs the caller's callback and
        // updates the buttons.
        @Override
        public void onNegative(Boolean checked) {
          IconCaches.retryCache.markStarted();
          calculateRoutes(new RouteManager.RouteCallback() {
            @Override
            public void onResult(Context context, List<RouteResult> list, RoutingError routingError, RouteManager.RerouteMode routingMode) {
              // Update route
              routeLock.release();
              if (onComplete != null)
                onComplete.onComplete();
              updateButtons(RouteActivity.this);
            }

            @Override
            public void onProgress(int percentage) {
              showMessage(null, 100, percentage);
            }
          });
        }

        // Uses the stored settings: they are loaded asynchronously and the route is activated; its
        // completion releases the lock, updates the buttons, marks the list started and passes it
        // to loadSavedRoute for route 0, whose callback then runs the caller's callback.
        @Override
        public void onPositive(Boolean checked) {
          // Reload from database with the saved route settings
          RouteCalculationSettings.loadRouteAsync(routeId);
          activateRoute(routeId, new RouteCompletionCallback() {
            @Override
            public void onComplete() {
              routeLock.release();
              updateButtons(RouteActivity.this);
              IconCaches.retryCache.markStarted();
              loadSavedRoute(0, null, new RouteStore.SaveCallback() {
                @Override
                public void onFinished() {
                  if (onComplete != null)
                    onComplete.onComplete();
                }
              });
            }
          });
        }
      };
      messageDialog.show();
      return;
    }

    // Settings match, so activation runs directly and its completion releases the lock.
    activateRoute(routeId, new RouteCompletionCallback() {
      @Override
      public void onComplete() {
        // Update route
        routeLock.release();
        updateButtons(RouteActivity.this);
        if (onComplete != null)
          onComplete.onComplete();
      }
    });
  }

  /**
   * Reads the route row, lets RouteLoader process it on a worker thread, and then decides in
   * onRouteReady whether to insert a destination handed over by search, redraw the stored legs or
   * calculate missing ones. IconCaches.retryCache.state is 3 while loading and 1 once onLoaded
   * runs. With no matching row, onLoaded runs at once on the calling thread.
   */
  public final void activateRoute(int routeId, RouteCompletionCallback onComplete) {
    // Schedule name update
    IconCaches.retryCache.state = 3;

    RouteListAdapter2 routeExpandableAdapter = waypointListFragment.waypointAdapter;

    RouteStore.LoadCallback onRouteReady = new RouteStore.LoadCallback() {
      @Override
      public void onLoaded() {
        AppUtils.runOnMainThread(new AdapterRefreshTask(routeExpandableAdapter));
        IconCaches.retryCache.state = 1;

        Intent intent = getIntent();
        boolean insertDestAsRouteWaypointFromSearch = false;
        // A destination from search is inserted only when a pending insert position exists and the
        // intent carries the flag; the flag is removed so a repeated activation does not insert it
        // again.
        if ((RouteListAdapter2.pendingWaypoint != null) && intent.getBooleanExtra("insertDestAsRouteWaypointFromSearch", false)) {
          intent.removeExtra("insertDestAsRouteWaypointFromSearch");

          // Add received destination into waypoints list at insert position
          if (waypointListFragment != null) {
            IconCaches.retryCache.size();
            int idx = RouteListAdapter2.pendingWaypoint.index;

            // Coordinates come from the destGpsY and destGpsX extras, 0.0 when absent; poiIdRef
            // defaults to -1.
            GeoPoint location = new GeoPoint(intent.getDoubleExtra("destGpsY", 0.0), intent.getDoubleExtra("destGpsX", 0.0));
            PoiEditState waypointItem = new PoiEditState(location);
            waypointItem.name = intent.getStringExtra("destName");
            waypointItem.poiId = intent.getIntExtra("poiIdRef", -1);
            waypointItem.iconId = IconCaches.bitmapCache.nextId();
            IconCaches.retryCache.insertItem(idx, waypointItem);

            RouteListAdapter2 listAdapter = waypointListFragment.waypointAdapter;
            if (listAdapter != null)
              AppUtils.runOnMainThread(new AdapterRefreshTask(listAdapter));
            RouteListAdapter2.pendingWaypoint = null;

            // Update route
            IconCaches.retryCache.markStarted();
            // Started without a listener; the completion further down runs right away, so
            // loadRoute releases its lock before this calculation finishes.
            calculateRoutes(null);
            insertDestAsRouteWaypointFromSearch = true;
          }
        } else {
          // Eat "keep insert latest" hint from default intent value
          if ((getIntent() != null) && (getIntent().getBooleanExtra("dontResetCurrentInsertingWaypoint", false)))
            getIntent().putExtra("dontResetCurrentInsertingWaypoint", false);
          else
            RouteListAdapter2.pendingWaypoint = null;
        }

        if (!insertDestAsRouteWaypointFromSearch) {
          // Is a calculation necessary?
          boolean needRouteCalculation = false;
          // A calculation is needed when there are at least two waypoints and some leg has no
          // route or has both length and duration 0; with fewer than two waypoints the list is
          // just redrawn.
          if (IconCaches.retryCache.size() > 1) {
            for (RouteSegment routeItem : IconCaches.retryCache.collectLinks()) {
              if ((routeItem.route == null) || ((routeItem.length == 0) && (routeItem.duration == 0))) {
                needRouteCalculation = true;
                break;
              }
            }
          }
          if (!needRouteCalculation) {
            redrawRoutes(RouteActivity.this);
            if (onComplete != null)
              onComplete.onComplete();
          } else {
            calculateRoutes(new RouteManager.RouteCallback() {
              @Override
              public void onResult(Context context, List<RouteResult> list, RoutingError routingError, RouteManager.RerouteMode routingMode) {
                // Update route
                if (onComplete != null)
                  onComplete.onComplete();
              }

              @Override
              public void onProgress(int percentage) {
                showMessage(null, 100, percentage);
              }
            });
          }
        } else {
          AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
              routeExpandableAdapter.notifyDataSetChanged();
            }
          });
          if (onComplete != null)
            onComplete.onComplete();
        }
      }
    };

    String lCmdOverridingFields = "select sort_order,name,descr,flag,route from routes where routeId=" + routeId;
    SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();
    Cursor cursor = db.rawQuery(lCmdOverridingFields, null);
    // A null cursor or one without a row counts as empty; then the cursor is closed and onLoaded
    // runs synchronously, while a found row is handed to RouteLoader with its cursor still open.
    boolean cursorEmpty = (cursor == null) || !cursor.moveToFirst();

    if (!cursorEmpty) {
      Runnable wait = new RouteLoader(cursor, onRouteReady);
      new Thread(wait).start();
    } else {
      if (cursor != null)
        cursor.close();
      onRouteReady.onLoaded();
    }
  }

  /**
   * Returns to the waypoint view. It needs all four fragments, shows the waypoint bar and list,
   * hides the route bar and POI pager, and commits at once. A pending insert is then resolved:
   * when the info panel shows a POI with id 0 or less, the pending POI is dropped from the caches
   * and the overlays are rebuilt; otherwise its info is shown again.
   */
  @Override
  public final void clearSelection() {
    RouteWaypointBarFragment routeWaypointBarFragment = (RouteWaypointBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_searchbar);
    RouteBarFragment routeBarFragment = (RouteBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_route_bar);
    FragmentManager manager = getSupportFragmentManager();
    PoiInfoFragmentPager poiInfoFragmentPager = (PoiInfoFragmentPager) manager.findFragmentById(R.id.fragment_poi_info);
    RouteWaypointListFragment routeWaypointListFragment = (RouteWaypointListFragment) manager.findFragmentById(R.id.search_result_list_fragment);
    if ((routeWaypointListFragment == null) || (routeBarFragment == null) || (poiInfoFragmentPager == null) || (routeWaypointBarFragment == null))
      return;

    FragmentTransaction trans = manager.beginTransaction();
    trans.show(routeWaypointBarFragment);
    trans.hide(routeBarFragment);
    trans.hide(poiInfoFragmentPager);
    trans.show(routeWaypointListFragment);
    trans.commitAllowingStateLoss();
    // Applies the visibility change before the info panel state is read below.
    manager.executePendingTransactions();

    PoiInfoFragment poiInfoPanel = poiInfoFragmentPager.state;
    CampingPoi savePendingInsert;
    if (waypointListFragment != null)
      if (RouteListAdapter2.pendingWaypoint != null) {
        savePendingInsert = RouteListAdapter2.pendingWaypoint.poi;
        if ((poiInfoPanel.currentPoi != null) && (poiInfoPanel.currentPoi.poiId <= 0)) {
          IconCaches.retryCache.removeItem(null);
          IconCaches.bitmapCache.removePoi(mapState, savePendingInsert);
          RouteListAdapter2.pendingWaypoint = null;
          resetMapContainers(false);
          drawRouteOverlays(hereMap, mapState, routeContainer, markerContainer, true);
        } else
          showPoiInfo(savePendingInsert, true);
      }
  }

  /**
   * With one waypoint or none, the reset button's click handler runs instead, which asks before
   * deleting route 0. Otherwise the waypoint and its POI are removed, the list refreshed and the
   * legs recalculated; with exactly two waypoints during navigation the session is reset first,
   * and the buttons update when that finishes.
   */
  public final void removeWaypoint(CampingPoi poiRecord, PoiEditState deleteWaypoint) {
    // Find last poi position
    int posInMap = IconCaches.retryCache.size();
    if (posInMap <= 1) {
      Button cancel = findViewById(R.id.routeReset);
      if (cancel != null)
        cancel.callOnClick();
    } else {
      if ((posInMap == 2) && (RouteManager.getActiveMapRoute() != null))
        RouteManager.resetSession(this, true, false, true, new RouteStore.SaveCallback() {
          @Override
          public void onFinished() {
            updateButtons(RouteActivity.this);
          }
        });

      // deleteWaypoint is refreshed only when a POI was resolved for it.
      if (poiRecord != null)
        deleteWaypoint.refresh(mapState, false);
      IconCaches.retryCache.removeItem(deleteWaypoint);
      IconCaches.bitmapCache.removePoi(mapState, poiRecord);

      // Remove item
      refreshRouteList(waypointListFragment.waypointAdapter);

      // Update route
      IconCaches.retryCache.markStarted();
      calculateRoutes(null);
    }
  }

  /**
   * Switches to the waypoint view, hiding the saved-route list, POI pager and route bar.
   * expandedGroupIndex is reset before the fragment check, so it is cleared even when a fragment
   * is missing and nothing else happens.
   */
  public final void showRouteList() {
    RouteWaypointBarFragment routeWaypointBarFragment = (RouteWaypointBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_searchbar);
    RouteBarFragment routeBarFragment = (RouteBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_route_bar);
    FragmentManager manager = getSupportFragmentManager();
    PoiInfoFragmentPager poiInfoFragmentPager = (PoiInfoFragmentPager) manager.findFragmentById(R.id.fragment_poi_info);
    RouteListFragment routeListFragment = (RouteListFragment) manager.findFragmentById(R.id.route_result_list_fragment);
    RouteWaypointListFragment routeWaypointListFragment = (RouteWaypointListFragment) manager.findFragmentById(R.id.search_result_list_fragment);
    expandedGroupIndex = -1;
    if ((routeListFragment == null) || (poiInfoFragmentPager == null) || (routeBarFragment == null) || (routeWaypointBarFragment == null) || (routeWaypointListFragment == null))
      return;

    FragmentTransaction trans = manager.beginTransaction();
    trans.hide(routeListFragment);
    trans.hide(poiInfoFragmentPager);
    trans.hide(routeBarFragment);
    trans.show(routeWaypointBarFragment);
    trans.show(routeWaypointListFragment);
    trans.commitAllowingStateLoss();
    manager.executePendingTransactions();
  }

  /**
   * Computes the legs one at a time. Each call finds the first leg without a route, builds a fresh
   * two-waypoint plan for it and returns; the success callback stores the result and calls
   * calculateRoutes again. For three waypoints that is three calls: two calculations, then a call
   * that finds nothing missing, persists the list through loadSavedRoute, redraws and reports
   * RoutingError.NONE with null results.
   */
  public final void calculateRoutes(final RouteManager.RouteCallback listener) {

    final RoutePlan routePlan = new RoutePlan();
    final RouteOptions options = RouteManager.buildRouteOptions(this);
    routePlan.setRouteOptions(options);

    // Added waypoints
    if (waypointListFragment == null) {
      // Without the waypoint list there is nothing to calculate, and the listener gets an
      // immediate success.
      if (listener != null)
        listener.onResult(this, null, RoutingError.NONE, null);
      return;
    }

    final RouteListAdapter2 routeExpandableAdapter = waypointListFragment.waypointAdapter;
    // The adapter may not exist yet; the call is retried after 500 ms on a Handler bound to the
    // calling thread's looper, again and again until it does.
    if (routeExpandableAdapter == null) {
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        public void run() {
          calculateRoutes(listener);
        }
      }, 500);
      return;
    }

    // Method will decode next undefined sub routes
    boolean allRoutesCompleted = true;
    for (RouteSegment routeItem : IconCaches.retryCache.collectLinks()) {
      if (routeItem.route == null) {
        // Add item as waypoint
        RouteWaypoint rw1 = new RouteWaypoint(routeItem.start.point.getCoordinate());
        RouteWaypoint rw2 = new RouteWaypoint(routeItem.end.point.getCoordinate());
        routePlan.addWaypoint(rw1);
        routePlan.addWaypoint(rw2);

        rw1.getOriginalPosition().getLatitude();
        rw2.getOriginalPosition().getLatitude();

        showProgress(true);

        RouteManager.calculateRouteWithRetry(0, this, routePlan, RoutingError.NONE, RouteManager.RerouteMode.NO, new RouteManager.RouteCallback() {
          @Override
          public void onProgress(int percentage) {
            showMessage(null, 100, percentage);
          }

          @Override
          public void onResult(Context context, List<RouteResult> routeResults, RoutingError error, RouteManager.RerouteMode routingMode) {
            // Success: the leg keeps the first result's route, its length and its whole-route
            // duration without traffic; a null time estimate leaves the old duration.
            if (error == RoutingError.NONE) {
              // Render route
              routeItem.setRoute(routeResults.get(0).getRoute());
              routeItem.length = routeResults.get(0).getRoute().getLength();
              RouteTta routeTta = routeResults.get(0).getRoute().getTtaExcludingTraffic(Route.WHOLE_ROUTE);
              if (routeTta != null)
                routeItem.duration = routeTta.getDuration();

              // Continue with the next sub route
              calculateRoutes(listener);
            } else {
              // HERE route error
              error.name();

              // Discard all routes
              for (RouteSegment routeItemToReset : IconCaches.retryCache.collectLinks())
                routeItemToReset.invalidate();

              // Clear childs
              if (routeContainer != null)
                routeContainer.removeAllMapObjects();
              if (markerContainer != null)
                markerContainer.removeAllMapObjects();

              // The adapter refresh must run on the main thread, so it is posted when the callback
              // arrives on another thread.
              if (!AppUtils.isMainThread())
                AppUtils.runOnMainThread(new Runnable() {
                  @Override
                  public void run() {
                    routeExpandableAdapter.notifyDataSetChanged();
                  }
                });
              else
                routeExpandableAdapter.notifyDataSetChanged();
              // After a routing error every leg has been invalidated, so the next call recomputes
              // all of them. No further leg is started here; the listener receives the error and
              // the router's results.
              showProgress(false);

              if (listener != null)
                listener.onResult(context, routeResults, error, routingMode);
            }
          }
        }, null, false);
        // One request at a time: the loop stops after starting the first missing leg, and the
        // final persist-and-redraw step is left to the last call.
        allRoutesCompleted = false;
        break;
      }
    }

    if (allRoutesCompleted) {
      // All legs present: the list goes through loadSavedRoute for route 0, then the overlays are
      // redrawn, the list refreshed and the listener told.
      loadSavedRoute(0, null, new RouteStore.SaveCallback() {
        @Override
        public void onFinished() {
          redrawRoutes(RouteActivity.this);
          if (!AppUtils.isMainThread())
            AppUtils.runOnMainThread(new Runnable() {
              @Override
              public void run() {
                routeExpandableAdapter.notifyDataSetChanged();
              }
            });
          else
            routeExpandableAdapter.notifyDataSetChanged();

          showProgress(false);

          if (listener != null)
            listener.onResult(RouteActivity.this, null, RoutingError.NONE, null);
        }
      });
    }
  }

  /**
   * With clear set, every waypoint is refreshed and the list emptied as well. Containers are
   * created and added to hereMap on first use, so hereMap must exist by then; later calls just
   * remove their objects.
   */
  public final void resetMapContainers(boolean clear) {
    if (clear) {
      for (PoiEditState lWaypointItem : IconCaches.retryCache.copyItems())
        lWaypointItem.refresh(mapState, false);
      IconCaches.retryCache.clear();
    }

    // Create or clear route container
    if (routeContainer != null)
      routeContainer.removeAllMapObjects();
    else {
      routeContainer = new MapContainer();
      routeContainer.setOverlayType(MapOverlayType.ROAD_OVERLAY);
      hereMap.addMapObject(routeContainer);
    }

    // Create or clear marker container
    if (markerContainer != null)
      markerContainer.removeAllMapObjects();
    else {
      markerContainer = new MapContainer();
      markerContainer.setZIndex(4001);
      hereMap.addMapObject(markerContainer);
    }
  }

  /**
   * Despite the name, this writes. When IconCaches.retryCache.state is 2 and the adapter exists,
   * it sets state 4, deletes the stored rows for routeId, saves the current list under routeId
   * with onRouteLoaded as completion, and saves the settings with routeName asynchronously. In any
   * other state the callback runs at once. With state 2 but no adapter, or with no waypoint list
   * fragment, nothing runs and the callback is not called.
   */
  public final void loadSavedRoute(int routeId, String routeName, final RouteStore.SaveCallback onRouteLoaded) {
    // Leave on minimal app start with destroy app before activity created
    if (waypointListFragment == null)
      return;

    if (IconCaches.retryCache.state == 2) {
      if (waypointListFragment.waypointAdapter != null) {
        IconCaches.retryCache.state = 4;

        final RouteStore routeDbLoader = new RouteStore();
        routeDbLoader.deleteRoute(routeId, false);
        routeDbLoader.saveRoute(routeId, onRouteLoaded);

        RouteCalculationSettings.saveRouteAsync(routeId, routeName);
      }
    } else if (onRouteLoaded != null)
      // No changes necessary
      onRouteLoaded.onFinished();
  }

  /**
   * Posts an ExpandGroupTask to the list view after delayInMs; listPos -1 is the not-found value
   * and is ignored, as is a missing list view.
   */
  public final void scrollToListItem(final int listPos, int delayInMs, final int childPos, final boolean ignoreTapOnMove) {
    if (listPos == -1)
      return;
    final ExpandableListView elv = findViewById(R.id.list);
    if (elv != null)
      elv.postDelayed(new app.ui2.ExpandGroupTask(ignoreTapOnMove, elv, listPos, childPos), delayInMs);
  }

  /**
   * Waypoint groups sit at odd positions, index * 2 + 1, so the third waypoint (index 2) is group
   * 5. A waypoint not in the list gives indexOf -1 and thus -1, which scrollToListItem ignores and
   * the map tap handler takes as a cue to show POI info instead. The scroll waits one second.
   */
  public final int scrollToWaypoint(final PoiEditState wp, final boolean ignoreTapOnMove) {
    if (wp == null)
      return -1;

    // Group position of the waypoint in the list
    int listPos = IconCaches.retryCache.indexOf(wp) * 2 + 1;

    scrollToListItem(listPos, 1000, -1, ignoreTapOnMove);
    return listPos;
  }

  /**
   * Moves the given POI object in place to the current map center.
   */
  @Override
  public final void onPoiChanged(CampingPoi poiRecord) {
    // Adapt to current map center
    CampingPoi lPoiRecord = poiRecord;
    lPoiRecord.latitude = hereMap.getCenter().getLatitude();
    lPoiRecord.longitude = hereMap.getCenter().getLongitude();
  }

  /**
   * Needs the POI pager and its info panel; the other four fragments are hidden only when all of
   * them are found. The map recenters on the POI. With removeCurrentPoi false the panel's current
   * POI is cleared before showing; with true the edit button is hidden and ActivityRefreshTask
   * runs on the main looper after 500 ms.
   */
  public final void showPoiInfo(CampingPoi poiRecord, boolean removeCurrentPoi) {
    FragmentManager manager = getSupportFragmentManager();
    RouteWaypointBarFragment routeWaypointBarFragment = (RouteWaypointBarFragment) manager.findFragmentById(R.id.fragment_searchbar);
    RouteBarFragment routeBarFragment = (RouteBarFragment) manager.findFragmentById(R.id.fragment_route_bar);
    PoiInfoFragmentPager poiInfoFragmentPager = (PoiInfoFragmentPager) manager.findFragmentById(R.id.fragment_poi_info);
    if (poiInfoFragmentPager == null)
      return;
    PoiInfoFragment poiInfoPanel = poiInfoFragmentPager.state;
    if (poiInfoPanel == null)
      return;

    RouteWaypointListFragment routeWaypointListFragment = (RouteWaypointListFragment) manager.findFragmentById(R.id.search_result_list_fragment);
    RouteListFragment routeListFragment = (RouteListFragment) manager.findFragmentById(R.id.route_result_list_fragment);
    if ((routeWaypointBarFragment != null) && (routeBarFragment != null) && (routeWaypointListFragment != null) && (routeListFragment != null)) {
      FragmentTransaction trans = manager.beginTransaction();
      trans.hide(routeWaypointBarFragment);
      trans.hide(routeBarFragment);
      trans.hide(routeWaypointListFragment);
      trans.hide(routeListFragment);
      trans.show(poiInfoFragmentPager);
      trans.commitAllowingStateLoss();
      manager.executePendingTransactions();
    }

    if (poiRecord != null) {
      hereMap.setCenter(new GeoCoordinate(poiRecord.latitude, poiRecord.longitude), Map.Animation.LINEAR, -1.0d, -1.0f, -1.0f);

      // Keep current search result
      if (!removeCurrentPoi)
        poiInfoPanel.currentPoi = null;
      poiInfoPanel.showPoi(poiRecord);

      if (removeCurrentPoi) {

        // Hide the edit button
        View poiInfoView = poiInfoPanel.rootView;
        if (poiInfoView != null) {
          Button deletePoiButton = (Button) poiInfoView.findViewById(R.id.map_edit);
          if (deletePoiButton != null)
            deletePoiButton.setVisibility(View.GONE);
        }

        // Activate info panel delayed
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new ActivityRefreshTask(poiInfoPanel), 500);
      }
    }
  }

  /**
   * Runs on the main thread, re-posting itself otherwise. A null argument falls back to the
   * waypoint list fragment's adapter, and the list view is refreshed only when it is present.
   */
  public final void refreshRouteList(RouteListAdapter2 routeExpandableAdapterRef) {
    if (!AppUtils.isMainThread()) {
      AppUtils.runOnMainThread(new Runnable() {
        public void run() {
          refreshRouteList(routeExpandableAdapterRef);
        }
      });
      return;
    }

    // Refresh currently displayed waypoint adapter
    RouteListAdapter2 routeExpandableAdapter = routeExpandableAdapterRef;
    if (routeExpandableAdapterRef == null)
      routeExpandableAdapter = waypointListFragment.waypointAdapter;

    ExpandableListView expandableListView = findViewById(R.id.list);
    if (expandableListView != null) {
      if (expandableListView.isGroupExpanded(routeExpandableAdapter.getGroupCount()))
        expandableListView.collapseGroup(routeExpandableAdapter.getGroupCount());
      routeExpandableAdapter.notifyDataSetChanged();
      expandableListView.invalidate();
      expandableListView.getCount();
    }
  }

  @Override
  public final void onMapClosed() {
  }

  @Override
  public final void onContentChanged() {
    // Callback of content change, safe to ignore
  }

  @Override
  public final boolean isMapVisible() {
    return true;
  }

  public final boolean isRouteEnabled() {
    return true;
  }

  @Override
  public final Map getMap() {
    return hereMap;
  }

  /**
   * Loads route 0 at once when both the map object and the engine are ready; otherwise it sets
   * pendingRouteRefresh so the engine init callback performs the load.
   */
  @Override
  public final void onEngineReady() {
    super.onEngineReady();

    if ((hereMap != null) && MapEngine.isInitialized()) {
      showRouteList();

      loadRoute(0, refreshCallback);
      if (SearchMenuActivity.isFromRouteWaypoint()) {
        Object addStartGroup = RouteListAdapter2.startSentinel;
      }
    } else
      pendingRouteRefresh = true;
  }

  /**
   * Handles speech recognizer results for this request code: showApp is set and the recognition
   * flag cleared, whatever the result.
   */
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 47278) {
      if (getIntent() != null)
        getIntent().putExtra("showApp", true);
      PoibaseApp.speechRecognitionActive = false;

      if ((resultCode == RESULT_OK) && (data != null)) {
        // Keeps the pending insert position through the next activateRoute, which otherwise clears
        // it.
        getIntent().putExtra("dontResetCurrentInsertingWaypoint", true);
        ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        String destination = matches.get(0);
        boolean showDestinationsSelection = false;
        TextNormalizer textNormalizer = new TextNormalizer();
        textNormalizer.mode = 6;
        // The first match is normalized and compared, ignoring case, with the normalized texts for
        // last destinations and fill-in address; either match, or a null normalization, ends here,
        // and any other phrase is searched as an address after the open route dialog is closed and
        // forgotten.
        destination = textNormalizer.normalize(destination);
        if (destination == null) {
          showDestinationsSelection = false;
        } else if ((destination.compareToIgnoreCase(textNormalizer.normalize(PoibaseApp.getInstance().getString(R.string.last_destinations))) == 0) ||
            (destination.compareToIgnoreCase(textNormalizer.normalize(PoibaseApp.getInstance().getString(R.string.fillin_address))) == 0))
          showDestinationsSelection = true;
        if (!showDestinationsSelection) {
          // Close dialog before, we are called from
          Dialog activeDialog = RouteManager.routeDialog;
          if (activeDialog != null) {
            if (activeDialog.isShowing())
              RouteManager.routeDialog.dismiss();
            RouteManager.routeDialog = null;
          }

          // All recognizer matches, not just the first, go to the address search.
          RouteManager.searchAddress(this, hereMap, mapState, data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS), 0, null, 3, 3, 30000);
        }
      }
    }
  }

  /**
   * Back first closes a visible POI info panel by clicking its close button; only when the panel
   * is hidden does the default back handling run. navigateBack bypasses this check.
   */
  @Override
  public final void onBackPressed() {
    Fragment poiInfoFragmentPager = (PoiInfoFragmentPager) getSupportFragmentManager().findFragmentById(R.id.fragment_poi_info);
    if ((poiInfoFragmentPager != null) && (poiInfoFragmentPager.getView() != null) && poiInfoFragmentPager.isVisible() && (poiInfoFragmentPager.getView().getVisibility() == View.VISIBLE))
      ((Button) findViewById(R.id.map_close)).callOnClick();
    else
      super.onBackPressed();
  }

  /**
   * Removes restored fragments, inflates the layout, hides the POI pager and saved-route list, and
   * wires the current-position and zoom buttons.
   */
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Remove all fragments from the FragmentManager
    FragmentManager fragmentManager = getSupportFragmentManager();
    // Every fragment the system restored is dropped before the layout is inflated, so only the
    // fragments the layout creates remain.
    List<Fragment> fragmentList = fragmentManager.getFragments();
    if (fragmentList != null) {
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      for (Fragment frag : fragmentList) {
        transaction.detach(frag);
        transaction.remove(frag);
      }
      // commitNow applies the removal before setContentView inflates the new fragments.
      transaction.commitNowAllowingStateLoss();
    }

    setContentView(R.layout.route_activity);

    // Get route poi list from intent
    ArrayList<Integer> poiIds;
    if ((getIntent() != null) && (getIntent().getExtras() != null))
      poiIds = getIntent().getExtras().getIntegerArrayList("poiids");
    else
      poiIds = new ArrayList<>(1);

    // Read user choices back
    boolean showFavorites = getIntent().getBooleanExtra("showfavorites", false);
    boolean showLastDestinations = getIntent().getBooleanExtra("showlastdests", false);
    // The sortorder extra indexes the FilterCategory table; when absent, the index comes from the
    // current sortOrder.
    sortOrder = FilterCategory.values(4)[getIntent().getIntExtra("sortorder", FilterCategory.ordinal(sortOrder))];

    boolean changes = false;

    // One transaction is opened for whichever of the two fragments exists and committed only if at
    // least one was found.
    PoiInfoFragmentPager poiInfoFragmentPager = (PoiInfoFragmentPager) fragmentManager.findFragmentById(R.id.fragment_poi_info);
    FragmentTransaction trans = null;
    if (poiInfoFragmentPager != null) {
      trans = fragmentManager.beginTransaction();
      trans.hide(poiInfoFragmentPager);
      changes = true;
    }

    RouteListFragment routeListFragment = (RouteListFragment) fragmentManager.findFragmentById(R.id.route_result_list_fragment);
    if (routeListFragment != null) {
      if (!changes)
        trans = fragmentManager.beginTransaction();
      trans.hide(routeListFragment);
      changes = true;
    }

    if (changes) {
      trans.commit();
      fragmentManager.executePendingTransactions();
    }

    // Set current position button
    ImageButton currentPositionButton = findViewById(R.id.move_cur_pos);
    // Centers on the current position, then scrolls the list to the group holding the current leg,
    // matched by identity among the adapter's groups; nothing scrolls when no group matches.
    currentPositionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Center to current position
        AppUtils.centerMapOnLocation(hereMap, Map.Animation.LINEAR);

        // Get current route to scroll in list
        RouteSegment currentRouteItem = getCurrentRouteItem(RouteActivity.this, false);
        if (currentRouteItem != null) {
          ExpandableListView elv = RouteActivity.this.findViewById(R.id.list);
          if (elv != null) {
            RouteListAdapter2 lEA = (RouteListAdapter2) elv.getExpandableListAdapter();
            int groupPosition = -1;
            for (int idx = 0; (lEA != null) && (idx < lEA.getGroupCount()); idx++)
              if (lEA.getGroup(idx) == currentRouteItem) {
                groupPosition = idx;
                break;
              }

            // Route found?
            if (groupPosition > -1)
              scrollToListItem(groupPosition, 0, 0, true);
          }
        }
      }
    });

    Button btnZoomPlus = (Button) findViewById(R.id.zoom_in);
    Button btnZoomMinus = (Button) findViewById(R.id.zoom_out);
    if (btnZoomPlus != null) {
      btnZoomPlus.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (hereMap != null) {
            // Zoom steps are one level and stop at the map's limits: at the maximum level the plus
            // button does nothing.
            if (hereMap.getZoomLevel() < hereMap.getMaxZoomLevel())
              hereMap.setZoomLevel(hereMap.getZoomLevel() + 1.0);
          }
        }
      });
    }
    if (btnZoomMinus != null) {
      btnZoomMinus.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (hereMap != null) {
            if (hereMap.getZoomLevel() > hereMap.getMinZoomLevel())
              hereMap.setZoomLevel(hereMap.getZoomLevel() - 1.0);
          }
        }
      });
    }
  }

  /**
   * Positioning is stopped and the indicator hidden only when the engine is initialized; errors
   * are printed and do not block super.onDestroy.
   */
  @Override
  public final void onDestroy() {
    // Important stop of positioning
    if (MapEngine.isInitialized()) {
      try {
        PositioningManager.getInstance().stop();
        if ((mapFragment != null) && (mapFragment.getPositionIndicator() != null))
          mapFragment.getPositionIndicator().setVisible(false);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    super.onDestroy();
  }

  /**
   * Wires the waypoint view. It starts the map engine, whose success callback creates hereMap, the
   * marker controller and mapState, and it sets the list and button listeners. The list adapter is
   * attached only once the engine reports success.
   */
  @Override
  public void onFragmentViewCreated(View rootView) {

    // Initialize fragments
    waypointListFragment = (RouteWaypointListFragment) getSupportFragmentManager().findFragmentById(R.id.search_result_list_fragment);

    mapFragment = (AndroidXMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
    if (mapFragment != null) {
      mapFragment.init(PoibaseApp.createMapContext(this), new OnEngineInitListener() {
            @Override
            public void onEngineInitializationCompleted(Error error) {
              if (error == Error.NONE) {
                hereMap = mapFragment.getMap();
                waypointListFragment.waypointListView.setAdapter(waypointListFragment.waypointAdapter);

                // Restrict map to truck features
                try {
                  // Fleet layers: with a purchase and route profile 3 or 4, truck restrictions are
                  // added only when TruckBlockingsVisible is 0 or 2, so value 1 shows just
                  // environmental and congestion zones. Otherwise a purchase with environment zone
                  // class 4 shows those two zones. An AccessControlException is printed and setup
                  // continues.
                  if (AppUtils.hasPurchase() && ((RouteProfile.getInstance().getValue().intValue() == 4) || (RouteProfile.getInstance().getValue().intValue() == 3))) {
                    if ((TruckBlockingsVisible.getInstance().getValue().intValue() != 0) &&
                        (TruckBlockingsVisible.getInstance().getValue().intValue() != 2)) {
                      hereMap.setFleetFeaturesVisible(EnumSet.of(
                          Map.FleetFeature.ENVIRONMENTAL_ZONES,
                          Map.FleetFeature.CONGESTION_ZONES));
                    } else {
                      hereMap.setFleetFeaturesVisible(EnumSet.of(
                          Map.FleetFeature.TRUCK_RESTRICTIONS,
                          Map.FleetFeature.ENVIRONMENTAL_ZONES,
                          Map.FleetFeature.CONGESTION_ZONES));
                    }
                  } else if (AppUtils.hasPurchase() && (EnvironmentZonesClass.getInstance().getValue().intValue() == 4)) {
                    hereMap.setFleetFeaturesVisible(EnumSet.of(
                        Map.FleetFeature.ENVIRONMENTAL_ZONES,
                        Map.FleetFeature.CONGESTION_ZONES));
                  }
                } catch (AccessControlException e) {
                  e.printStackTrace();
                }

                // New controller with map
                markerController = new InfoBubble(hereMap, RouteActivity.this);

                // Create mapState
                mapState = new MapPoiController(RouteActivity.this, hereMap, markerController, false);

                // After every pan or zoom, POI tiles for the new bounding box are loaded on a new
                // thread.
                hereMap.addTransformListener(new Map.OnTransformListener() {
                  @Override
                  public void onMapTransformStart() {
                  }

                  @Override
                  public void onMapTransformEnd(MapState mapState) {
                    // Load POIs of the new map area
                    new Thread(new Runnable() {
                      @Override
                      public void run() {
                        RouteActivity.this.mapState.loadTiles(hereMap.getBoundingBox());
                      }
                    }).start();
                  }
                });

                // Traffic display is changed only with pro access; with the showTraffic flag set
                // it shows high-severity events.
                if (AppUtils.hasProAccess()) {
                  if (AppSettings.showTraffic.isFlagSet()) {
                    hereMap.setTrafficInfoVisible(true);
                    hereMap.getMapTrafficLayer().setDisplayFilter(TrafficEvent.Severity.HIGH);
                  } else {
                    hereMap.setTrafficInfoVisible(false);
                  }
                }

                // Positioning starts here; onPause and onDestroy stop it.
                PositioningManager.getInstance().start(PositioningManager.LocationMethod.GPS_NETWORK);
                if (mapFragment.getPositionIndicator() != null) {
                  mapFragment.getPositionIndicator().setVisible(true);
                  mapFragment.getPositionIndicator().setAccuracyIndicatorVisible(false);
                }

                Bitmap icon = AppUtils.createCircleBitmap(16);
                new Image().setBitmap(icon);

                // Switches to the waypoint list once the map exists.
                clearSelection();

                if (mapFragment.getMapGesture() != null) {
                  // Tap handling: traffic events show a toast. Among markers, only plain and
                  // labeled MapMarker instances that are in the listener cache, have a title, or
                  // carry an Integer or PoiEditState tag are handled, and the first such marker
                  // ends the loop.
                  mapFragment.getMapGesture().addOnGestureListener(new MapGesture.OnGestureListener.OnGestureListenerAdapter() {
                    @Override
                    public boolean onMapObjectsSelected(List<ViewObject> viewObjects) {
                      PoiEditState waypointItem = null;
                      for (ViewObject viewObj : viewObjects) {
                        switch (viewObj.getBaseType()) {
                          case PROXY_OBJECT:
                            MapProxyObject lProxy = (MapProxyObject) viewObj;
                            if (lProxy.getType() == MapProxyObject.Type.TRAFFIC_EVENT) {
                              TrafficEvent trafficEvent = ((TrafficEventObject) lProxy).getTrafficEvent();
                              if (trafficEvent != null)
                                Toast.makeText(getApplicationContext(), trafficEvent.getEventText(),
                                    Toast.LENGTH_LONG).show();
                            }
                            continue;
                          default:
                            // Only marker map objects supported
                            if ((viewObj.getClass() != MapMarker.class) && (viewObj.getClass() != MapLabeledMarker.class))
                              continue;

                            // Ignore not POI or backed list markers
                            if ((IconCaches.listenerCache.findEntryByMarker((MapMarker) viewObj, false) == null) && (((MapMarker) viewObj).getTitle() == null) && !(((MapMarker) viewObj).getTag() instanceof Integer) && !(((MapMarker) viewObj).getTag() instanceof PoiEditState))
                              continue;

                            // Directly act on selection
                            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            if (vibrator != null)
                              vibrator.vibrate(50);

                            MapMarker mapMarker = (MapMarker) viewObj;
                            MarkerGroup markerHolder = IconCaches.listenerCache.findEntryByMarker(mapMarker, false);
                            // Lookup order: registry holder, then an Integer tag used as POI id,
                            // then a PoiEditState tag.
                            CampingPoi poiRecord = null;
                            if ((markerHolder == null) && (mapMarker.getTag() instanceof Integer))
                              poiRecord = IconCaches.bitmapCache.getPoi((int) mapMarker.getTag());
                            else if (markerHolder != null)
                              poiRecord = IconCaches.bitmapCache.getPoi(markerHolder.id);
                            else if (mapMarker.getTag() instanceof PoiEditState)
                              poiRecord = ((PoiEditState) mapMarker.getTag()).findPoi(null);

                            // The long-press marker gets the bubble and a four-option menu (start,
                            // waypoint, destination, cancel) that MarkerMenuListener handles.
                            if ((mapState.positionMarker != null) && (mapState.positionMarker.get() != null) && (mapMarker == mapState.positionMarker.get())) {
                              if (markerController != null)
                                markerController.showBubble(mapMarker);

                              // Add current details view to waypoints
                              Vibrator v = (Vibrator) RouteActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                              if (v != null)
                                v.vibrate(50);

                              ArrayList<String> addTypes = new ArrayList<>(4);
                              addTypes.add(RouteActivity.this.getString(R.string.routeSelectAsStart));
                              addTypes.add(RouteActivity.this.getString(R.string.routeAddAsWaypoint));
                              addTypes.add(RouteActivity.this.getString(R.string.routeAddAsDest));
                              addTypes.add(RouteActivity.this.getString(R.string.str_docancel));
                              AlertDialog.Builder builder = new ChoiceDialogBuilder(RouteActivity.this);
                              builder.setTitle(RouteActivity.this.getString(R.string.str_poilistadapter_actiondest)).setItems(addTypes.toArray(new String[0]), new MarkerMenuListener(addTypes, RouteActivity.this, mapMarker));
                              // Create the AlertDialog
                              builder.create();
                              builder.show();
                            } else if (poiRecord != null) {
                              // Take existing waypoint from route
                              waypointItem = IconCaches.retryCache.findById(poiRecord.poiId);

                              // Scroll to known waypoint
                              int listPos = scrollToWaypoint(waypointItem, true);
                              // A POI that is not a route waypoint gives -1 from scrollToWaypoint
                              // and opens its info panel instead.
                              if (listPos == -1)
                                showPoiInfo(poiRecord, false);
                            }
                            return true;
                        }
                      }

                      return true;
                    }

                    @Override
                    public boolean onLongPressEvent(PointF pointF) {
                      GeoCoordinate position;

                      // Only one long-press marker exists at a time: the previous one is removed
                      // before the new position is computed. The marker is held through a
                      // WeakReference in mapState.
                      if ((mapState.positionMarker != null) && (mapState.positionMarker.get() != null))
                        hereMap.removeMapObject(mapState.positionMarker.get());
                      position = hereMap.pixelToGeo(pointF);

                      if (position != null) {
                        // The new marker uses a default icon and the maximum z-index, and its
                        // title is what lets the tap filter accept it.
                        mapState.positionMarker = new WeakReference<>(new MapMarker(position, new MapMarker().getIcon()));
                        String locationHelp = getString(R.string.destination_from_map);
                        mapState.positionMarker.get().setTitle(locationHelp);
                        mapState.positionMarker.get().setZIndex(Integer.MAX_VALUE);
                        mapState.positionMarker.get().resetVisibleMask(true);
                        mapState.positionMarker.get().setVisible(true);
                        hereMap.addMapObject(mapState.positionMarker.get());
                        if (markerController != null)
                          markerController.showBubble(mapState.positionMarker.get());
                      } else
                        AppUtils.showOkDialog(RouteActivity.this, getString(R.string.setposition_frommap_failed));

                      return true;
                    }
                  }, 1, false);
                }

                // Run a deferred route refresh
                if (pendingRouteRefresh) {
                  pendingRouteRefresh = false;
                  // The load must run on the main thread, so it is posted when the init callback
                  // arrives elsewhere.
                  if (!AppUtils.isMainThread())
                    AppUtils.runOnMainThread(new Runnable() {
                      public void run() {
                        loadRoute(0, refreshCallback);
                      }
                    });
                  else
                    loadRoute(0, refreshCallback);
                }

                // The service is told once the map is set up, if it is already bound.
                if (poiwarnerService != null)
                  poiwarnerService.onMapReady();
              } else {
                // Engine initialization failed
                error.name();
              }
            }
          }
      );
    }

    ExpandableListView expandableListView = rootView.findViewById(R.id.list);
    if (expandableListView != null) {
      // Centers the map on a clicked waypoint at zoom 15 and returns false so the list still
      // expands or collapses the group.
      expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
          if (groupPosition != -1) {
            Object listItem;
            RouteListAdapter2 routeExpandableAdapter = waypointListFragment.waypointAdapter;

            // Fast exit on with item count
            if (routeExpandableAdapter.getGroupCount() <= groupPosition)
              return false;

            // Center map on the clicked waypoint
            listItem = routeExpandableAdapter.getGroup(groupPosition);
            if (listItem instanceof PoiEditState) {
              PoiEditState waypointItem = (PoiEditState) listItem;
              if (hereMap != null)
                hereMap.setCenter(waypointItem.point.getCoordinate(), Map.Animation.LINEAR, 15.0d, -1.0f, -1.0f);
            }
          }

          return false;
        }
      });
      expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
        @Override
        public void onGroupCollapse(int groupPosition) {
          expandedGroupIndex = -1;
        }
      });

      expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
          // Keeps one group open: collapsing the previous group fires the collapse listener, which
          // sets the index to -1 before it is stored again here.
          if ((expandedGroupIndex != -1) && (expandedGroupIndex != groupPosition))
            expandableListView.collapseGroup(expandedGroupIndex);
          expandedGroupIndex = groupPosition;
          Object listItem;
          RouteListAdapter2 routeExpandableAdapter = waypointListFragment.waypointAdapter;

          // Fast exit on with item count
          if (routeExpandableAdapter.getGroupCount() <= groupPosition)
            return;

          listItem = routeExpandableAdapter.getGroup(groupPosition);
          // A leg zooms the map to its route with a 150 px inset per side; the end and start
          // sentinel rows add a waypoint at the map center at the end or at index 0 and show the
          // selection help; a waypoint without POI id opens its POI info.
          if (listItem instanceof RouteSegment) {
            // Set focus to route on expand
            RouteSegment routeItem = (RouteSegment) listItem;
            if (routeItem.route != null) {
              // Calculate areas on map
              GeoBoundingBox brWorld = routeItem.route.getBoundingBox();
              if (brWorld != null) {
                ViewRect r = new ViewRect(150, 150, hereMap.getWidth() - 300, hereMap.getHeight() - 300);
                hereMap.zoomTo(brWorld, r, Map.Animation.LINEAR, -1.0f);
              }
            }
          } else if (listItem.equals(RouteListAdapter2.endSentinel)) {

            // Add a destination waypoint at the map center
            GeoPoint latLon = new GeoPoint(hereMap.getCenter());
            routeExpandableAdapter.addWaypoint(IconCaches.retryCache.size(), latLon, true, true, null);
            RouteActivity.showSelectWaypointHelp();
          } else if (listItem.equals(RouteListAdapter2.startSentinel)) {

            // Add a start waypoint at the map center
            GeoPoint latLon = new GeoPoint(hereMap.getCenter());
            routeExpandableAdapter.addWaypoint(0, latLon, true, true, null);
            RouteActivity.showSelectWaypointHelp();
          } else if (listItem instanceof PoiEditState) {
            // Show details for waypoint without id
            PoiEditState waypointItem = (PoiEditState) listItem;
            boolean idOnly = waypointItem.poiId == -1;
            if (idOnly) {
              // Show details for POI
              CampingPoi poiRecord = waypointItem.findPoi(mapState);
              showPoiInfo(poiRecord, false);
            }
          }
        }
      });
    }

    // Set button onclick handler
    Button addLocationToRoute = (Button) rootView.findViewById(R.id.addLocationToRouteOrStart);
    // While navigating, the button exits navigation after confirmation and reloads route 0.
    // Otherwise it needs at least two waypoints. With no current leg, the current position becomes
    // the start directly when the first waypoint is under 1000 m away, say 600 m, and the user is
    // asked start or intermediate when farther, say 2.5 km. With a current leg, navigation starts
    // on it.
    addLocationToRoute.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (RouteManager.getActiveMapRoute() != null) {
          RouteManager.confirmExit(null, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onPositive(Boolean checked) {
              loadRoute(0, null);
              updateButtons(RouteActivity.this);
            }

            @Override
            public void onNegative(Boolean checked) {

            }
          });
        } else {
          if (IconCaches.retryCache.size() < 2) {
            AppUtils.showToast(getString(R.string.routeSelectForActivateFirst));
          } else {
            // Add current position as start waypoint if within 1km
            RouteSegment currentRoute = getCurrentRouteItem(RouteActivity.this, true);
            if (currentRoute == null) {
              PoiEditState existingWaypoint = IconCaches.retryCache.getItem(0);
              // Distance in metres from the first waypoint to the best-known location, which must
              // be available.
              float distance = ((Location) existingWaypoint.point.location).distanceTo(PoiwarnerService.getBestLocation());
              if (distance < 1000.0f) {
                addCurrentPositionWaypoint();

                // Update route
                addRouteCalcTask(RouteActivity.this);
              } else {
                // Ask whether current position becomes start or waypoint
                ConfirmDialog messageDialog = new ConfirmDialog(RouteActivity.this, RouteActivity.this.getString(R.string.routeSelectCurrentAsStartOrWaypoint), 2);
                messageDialog.yesText = RouteActivity.this.getString(R.string.routeSelectAsStart);
                messageDialog.noText = RouteActivity.this.getString(R.string.routeSelectAsWaypoint);
                messageDialog.listener = new ConfirmDialog.ConfirmListener() {
                  @Override
                  public void onNegative(Boolean checked) {
                    // Current route, current position added as intermediate waypoint
                    RouteSegment selectedRoute = getCurrentRouteItem(RouteActivity.this, false);
                    if (selectedRoute != null) {
                      CampingPoi poiRecord = new CampingPoi();
                      poiRecord.longitude = PoiwarnerService.getBestLocation().getLongitude();
                      poiRecord.latitude = PoiwarnerService.getBestLocation().getLatitude();
                      poiRecord.name = RouteActivity.this.getString(R.string.str_searchactivity_curpos);
                      // The point goes in at the index of the current leg's end, so it lands
                      // between that leg's start and end, and is marked passed before the legs are
                      // recalculated.
                      insertWaypointAfter(poiRecord, selectedRoute, true, 2);
                      addRouteCalcTask(RouteActivity.this);
                    }
                  }

                  // Start choice: the current position becomes the new first waypoint, marked
                  // passed, and the legs are recalculated.
                  @Override
                  public void onPositive(Boolean checked) {
                    // current position added as starting waypoint
                    addCurrentPositionWaypoint();
                    // Update route
                    addRouteCalcTask(RouteActivity.this);
                  }
                };
                messageDialog.show();
              }
            } else {
              startNavigation(RouteActivity.this, currentRoute);
            }
          }
        }
      }
    });

    // Set button onclick handler
    Button findOnMap = rootView.findViewById(R.id.removeNextWaypoint);
    if (findOnMap != null) {
      findOnMap.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Removes the current waypoint, with its POI resolved through mapState, and refreshes
          // the buttons.
          PoiEditState deleteWaypoint = RouteManager2.findCurrentWaypoint();
          if (deleteWaypoint != null) {
            removeWaypoint(deleteWaypoint.findPoi(mapState), deleteWaypoint);
            updateButtons(RouteActivity.this);
          }
        }
      });
    }
  }

  /**
   * setIntent makes the new extras visible to later getIntent calls, such as the destination
   * insert in activateRoute.
   */
  @Override
  public final void onNewIntent(Intent intent) {
    // Fill in the new intent
    super.onNewIntent(intent);
    setIntent(intent);
  }

  /**
   * Positioning stops first. When navigation is active with at least two waypoints and
   * CockpitActivity is not being launched, a worker thread shows the next leg or, if there is
   * none, recalculates from the current location and shows that; otherwise a worker thread only
   * clears the info bubble. launchingCockpit is reset for the next visit.
   */
  @Override
  public final void onPause() {
    // Important pausing of positioning
    if (MapEngine.isInitialized())
      PositioningManager.getInstance().stop();

    // Update route to current position
    if (!launchingCockpit && (IconCaches.retryCache.size() >= 2) && (RouteManager.getActiveMapRoute() != null)) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          RouteSegment routeItem = RouteManager2.findNextLeg(!RouteManager2.hasRoute());
          if (routeItem != null)
            finishRouteUpdate(RouteActivity.this, routeItem, true);
          else
            RouteManager2.recalculateFromCurrentLocation(RouteActivity.this, new RouteManager2.RouteResultCallback() {
              @Override
              public void onRouteResult(RouteSegment route, List<RouteResult> result) {
                finishRouteUpdate(RouteActivity.this, route, true);
              }
            });
        }
      }).start();
    } else {
      new Thread(new Runnable() {
        @Override
        public void run() {
          finishRouteUpdate(RouteActivity.this, null, false);
        }
      }).start();
    }

    // Reset for next switch to RouteActivity
    launchingCockpit = false;

    super.onPause();
  }

  /**
   * Collapses any expanded waypoint group, replaces the marker controller when the map exists,
   * refreshes the offline toggle, hands mapState to the app's map holder and wires the refuel
   * button.
   */
  @Override
  public final void onResume() {
    super.onResume();

    launchingCockpit = false;

    if (expandedGroupIndex != -1) {
      ExpandableListView expandableListView = findViewById(R.id.list);
      if (expandableListView != null) {
        expandableListView.collapseGroup(expandedGroupIndex);
        expandedGroupIndex = -1;
      }
    }

    // Refresh marker controller
    if (hereMap != null)
      markerController = new InfoBubble(hereMap, RouteActivity.this);

    if (mapState != null)
      mapState.updateOfflineToggle();

    // mapState is still null until the map has initialised.
    PoibaseApp.getInstance().mapHolder.setTarget(mapState);

    RouteManager2.INSTANCE.updateAllGroups();

    if ((hereMap == null) || !MapEngine.isInitialized()) {
      Dialog dlgTmp = RouteManager.routeDialog;
      if (dlgTmp != null)
        dlgTmp.isShowing();
    }

    Button refuel = findViewById(R.id.petrol_small_btn);
    if (refuel != null)
      refuel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Refuel before starting route
          if (IconCaches.retryCache.size() < 2) {
            // Refuelling needs a route of at least two waypoints.
            AppUtils.showToast(getString(R.string.routeSelectForActivateFirst));
          } else {
            onPetrolButtonClick(null, mapState, (app.outline.b1_2.d() != 0) && (app.outline.b1_2.d() != 4));
          }
        }
      });
  }

  /**
   * Wires the saved-route list bar: resize handle, back, delete, rename and sort buttons.
   */
  @Override
  public void onRouteBarFragmentViewCreated(View rootView) {
    final View rootActivityView = rootView;

    // Interface the slide bar dragging between map and list
    ((FrameLayout) rootActivityView.findViewById(R.id.map_reduce_button)).setOnTouchListener(new RouteTouchListener(this));

    Button backButton = rootView.findViewById(R.id.back_button);
    if (backButton != null)
      backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Back returns to the waypoint view and reloads route 0 without a completion callback.
          expandedGroupIndex = -1;
          showRouteList();
          loadRoute(0, null);
        }
      });

    Button routeDelete = rootView.findViewById(R.id.routeDelete);
    if (routeDelete != null) {
      // Set button onclick handler
      routeDelete.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Deletion needs a selected group other than position 0; a confirmed delete removes the
          // route from the database and from the adapter's groups and clears the selection.
          if (routeListFragment.expandedGroupPos == -1) {
            AppUtils.showToast(getString(R.string.routeSelectForDeleteFirst));
          } else if (routeListFragment.expandedGroupPos == 0) {
            // Route 0 may not be deleted
            AppUtils.showToast(getString(R.string.routeDeleteErrFirstPos));
          } else {
            ConfirmDialog messageDialog = new ConfirmDialog(RouteActivity.this, getString(R.string.routeDeleteConfirm), 2);
            messageDialog.yesText = RouteActivity.this.getString(R.string.search_delete_route);
            messageDialog.noText = RouteActivity.this.getString(R.string.str_docancel);
            messageDialog.listener = new ConfirmDialog.ConfirmListener() {
              @Override
              public void onNegative(Boolean checked) {

              }

              @Override
              public void onPositive(Boolean checked) {
                // Delete the route in the database and remove it from the list
                RouteGroup routeGroup = (RouteGroup) routeListFragment.routeAdapter.getGroup(routeListFragment.expandedGroupPos);

                RouteStore routeDbLoader = new RouteStore();
                routeDbLoader.deleteRoute(routeGroup.routeId, true);

                routeListFragment.routeAdapter.groups.remove(routeGroup);
                // Reset selection
                routeListFragment.expandedGroupPos = -1;
                routeListFragment.routeAdapter.notifyDataSetChanged();
              }
            };
            messageDialog.show();
          }
        }
      });
    }

    Button editRoute = (Button) rootView.findViewById(R.id.routeEdit);
    if (editRoute != null) {
      editRoute.setOnClickListener(new RenameClickListener(this));
    }

    // This local Button shadows the int field sortOrder, so inside the listener sortOrder refers
    // to the button.
    Button sortOrder = rootView.findViewById(R.id.sortOrder);
    if (sortOrder != null) {
      if (sortAscending)
        sortOrder.setBackgroundResource(R.drawable.ic_sort_az);
      else
        sortOrder.setBackgroundResource(R.drawable.ic_sort_19);
      sortOrder.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Toggle sort order
          sortAscending = !sortAscending;

          // Set further ascending or descending
          if (sortAscending) {
            sortOrder.setBackgroundResource(R.drawable.ic_sort_az);
          } else {
            sortOrder.setBackgroundResource(R.drawable.ic_sort_19);
          }

          // Sort list of items to display
          ArrayList<RouteGroup> sorted = new ArrayList<>(routeListFragment.routeAdapter.groups);
          // The groups are copied, sorted with a comparator built from the adapter and written
          // back, so the adapter keeps its list object; sortAscending here only chooses the icon.
          Collections.sort(sorted, new RouteItemComparator(routeListFragment.routeAdapter));
          routeListFragment.routeAdapter.groups.clear();
          routeListFragment.routeAdapter.groups.addAll(sorted);
          routeListFragment.routeAdapter.notifyDataSetChanged();
        }
      });
    }
  }

  @Override
  public void onRouteListFragmentViewCreated(View routeListFragmentRootView) {
    routeListFragment = (RouteListFragment) getSupportFragmentManager().findFragmentById(R.id.route_result_list_fragment);

    Button loadRouteButton = (Button) routeListFragmentRootView.findViewById(R.id.loadRoute);
    if (loadRouteButton != null) {
      loadRouteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Needs a selected saved route; the view switches to the waypoint list and that route
          // loads, and on completion the list is marked started and passed to loadSavedRoute for
          // route 0.
          if (routeListFragment.expandedGroupPos == -1) {
            AppUtils.showToast(getString(R.string.routeSelectForLoadFirst));
          } else {
            RouteGroup routeGroup = (RouteGroup) routeListFragment.routeAdapter.getGroup(routeListFragment.expandedGroupPos);
            expandedGroupIndex = -1;
            showRouteList();
            loadRoute(routeGroup.routeId, new RouteCompletionCallback() {
              @Override
              public void onComplete() {
                IconCaches.retryCache.markStarted();
                loadSavedRoute(0, null, null);
              }
            });
            selectedRoute = routeGroup;
          }
        }
      });
    }
  }

  /**
   * Wires the waypoint bar: resize handle, back, save-as, open, reset, filter and settings
   * buttons.
   */
  @Override
  public void onRouteWaypointBarFragmentViewCreated(View routeWaypointBarFragmentRootView) {
    final View rootActivityView = routeWaypointBarFragmentRootView;
    // Interface the slide bar dragging between map and list
    ((FrameLayout) rootActivityView.findViewById(R.id.map_reduce_button)).setOnTouchListener(new RouteTouchListener(this));

    Button backButton = rootActivityView.findViewById(R.id.back_button);
    if (backButton != null) {
      View parent = (View) backButton.getParent();
      // A visible back button gets a larger touch area once its parent has been laid out.
      if (backButton.getVisibility() == View.VISIBLE)
        parent.post(new TouchAreaExpander(backButton, parent));
      backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          navigateBack(RouteActivity.this);
        }
      });
    }

    Button save = rootActivityView.findViewById(R.id.routeSave);
    save.setOnClickListener(new SaveAsClickListener(this));

    Button open = rootActivityView.findViewById(R.id.routeLoad);
    // Open is offered only when more than one route file exists.
    int routeCount = new RouteCalculationSettings.IterateRoutes().routeFiles.size();
    if (routeCount > 1)
      open.setVisibility(View.VISIBLE);
    else
      open.setVisibility(View.GONE);
    open.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opening a saved route is refused during navigation. Otherwise waypoint groups collapse
        // and the current list goes through loadSavedRoute; afterwards, on the main thread, the
        // saved-route list selection is reset, its groups collapse, the list reloads and it
        // replaces the waypoint view.
        if (RouteManager.getActiveMapRoute() != null) {
          AppUtils.showOkDialog(RouteActivity.this, RouteActivity.this.getString(R.string.routeLoadFirstExitNavi));
        } else {
          expandedGroupIndex = -1;
          if ((waypointListFragment != null) && (waypointListFragment.waypointAdapter != null))
            for (int i = 0; i < waypointListFragment.waypointAdapter.getGroupCount(); i++) waypointListFragment.waypointListView.collapseGroup(i);
          loadSavedRoute(0, null, new RouteStore.SaveCallback() {
            @Override
            public void onFinished() {
              AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                  RouteWaypointBarFragment routeWaypointBarFragment = (RouteWaypointBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_searchbar);
                  RouteBarFragment routeBarFragment = (RouteBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_route_bar);
                  FragmentManager manager = getSupportFragmentManager();
                  PoiInfoFragmentPager poiInfoFragmentPager = (PoiInfoFragmentPager) manager.findFragmentById(R.id.fragment_poi_info);
                  RouteListFragment routeListFragment = (RouteListFragment) manager.findFragmentById(R.id.route_result_list_fragment);
                  RouteWaypointListFragment routeWaypointListFragment = (RouteWaypointListFragment) manager.findFragmentById(R.id.search_result_list_fragment);
                  if ((routeListFragment != null) && (routeBarFragment != null) && (routeWaypointBarFragment != null) && (poiInfoFragmentPager != null) && (routeWaypointListFragment != null)) {
                    routeListFragment.expandedGroupPos = -1;
                    int groupCount = routeListFragment.routeAdapter.getGroupCount();
                    for (int i = 0; i < groupCount; i++)
                      routeListFragment.groupListView.collapseGroup(i);

                    // Restore initial selection
                    RouteManager2.loadRouteList(routeListFragment.routeListBinder);

                    FragmentTransaction trans = manager.beginTransaction();
                    trans.show(routeListFragment);
                    trans.show(routeBarFragment);
                    trans.hide(routeWaypointBarFragment);
                    trans.hide(poiInfoFragmentPager);
                    trans.hide(routeWaypointListFragment);
                    trans.commitAllowingStateLoss();
                    manager.executePendingTransactions();
                  }
                }
              });
            }
          });
        }
      }
    });

    Button reset = rootActivityView.findViewById(R.id.routeReset);
    // Set button onclick handler
    reset.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String message = getString(R.string.routeResetSure);
        if (RouteManager.getActiveMapRoute() != null)
          message = getString(R.string.routeResetAndNaviResetSure);
        ConfirmDialog messageDialog = new ConfirmDialog(RouteActivity.this, message, 2);
        messageDialog.listener = new ConfirmDialog.ConfirmListener() {
          @Override
          public void onNegative(Boolean checked) {

          }

          @Override
          public void onPositive(Boolean checked) {
            // Reset ends navigation first if a route is active, then deletes route 0 in the
            // database and reloads it.
            if (RouteManager.getActiveMapRoute() != null)
              RouteManager.resetSession(RouteActivity.this, true, false, false, null);

            // Delete the current route and reload
            RouteStore routeDbLoader = new RouteStore();
            routeDbLoader.deleteRoute(0, true);
            loadRoute(0, null);
          }
        };
        messageDialog.show();
      }
    });

    Button changeFilter = rootActivityView.findViewById(R.id.changeFilter);
    // The filter button shows only when the filter feature is enabled; otherwise it is hidden.
    if (AppUtils.isFilterEnabled())
      changeFilter.setOnClickListener(new ClearRouteClickListener());
    else
      changeFilter.setVisibility(View.GONE);

    Button routeSettingsButton = rootActivityView.findViewById(R.id.routeSettings);
    if (routeSettingsButton != null) {
      // Set button onclick handler
      routeSettingsButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Show settings on selected tab
          Intent preferencesActivity = new Intent(PoibaseApp.getInstance(), OptionsDetailsActivity.class);
          preferencesActivity.putExtra("ITEM", 13);
          RouteActivity.this.startActivity(preferencesActivity);
        }
      });
    }
  }

  /**
   * Binds the service on every start, paired with the unbind in onStop, and asks the app to stop
   * its background service.
   */
  @Override
  public final void onStart() {
    super.onStart();

    // Bind to PoiwarnerService
    Intent intent = new Intent(this, PoiwarnerService.class);
    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);

    PoibaseApp.getInstance().stopBackgroundService();
  }

  /**
   * Detaches under the same stateLock used at registration. The service's activity and listener
   * references are cleared only when removeConnection returns true; the binder is then dropped.
   * unbindService runs in every case, as the connection field is final and set.
   */
  @Override
  public final void onStop() {
    super.onStop();

    // Detach from the bound service
    if (serviceBound) {
      synchronized (PoiwarnerService.stateLock) {
        if (poiwarnerService.removeConnection(serviceConnection)) {
          PoiwarnerService service = poiwarnerService.getService();
          service.activityRef = null;
          service.navigationListener = null;
          service.autoPositionListener = null;
        }
      }

      serviceBound = false;
      poiwarnerService = null;
    }

    // Always unbind connection
    if (serviceConnection != null)
      unbindService(serviceConnection);
  }

  /**
   * Places the group indicator between 49 dp and 16 dp from the right edge; on a 1080 px wide
   * screen at density 3 that is 933 to 1032 px.
   */
  @Override
  public final void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    ExpandableListView expandableListView = findViewById(R.id.list);
    if (expandableListView == null)
      return;
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    int widthPixels = displayMetrics.widthPixels;
    expandableListView.setIndicatorBoundsRelative(widthPixels - dpToPx(49.0f), widthPixels - dpToPx(16.0f));
  }

  /**
   * Rounds to the nearest pixel by adding 0.5 before truncating: 49 dp at density 2.625 is 128.625
   * + 0.5, giving 129.
   */
  public final int dpToPx(float dp) {
    return (int) (dp * (getResources().getDisplayMetrics()).density + 0.5f);
  }

  /**
   * ratio is the list's share of the screen; above 0.5 the zoom buttons are hidden. The list frame
   * and map frame get weights ratio and 1 - ratio along the width in landscape and the height in
   * portrait, so 0.7 leaves the map 0.3.
   */
  @Override
  public final void setPanelFraction(float ratio) {
    View zoomIn = findViewById(R.id.zoom_in);
    View zoomOut = findViewById(R.id.zoom_out);
    if (ratio > 0.5) {
      zoomIn.setVisibility(View.INVISIBLE);
      zoomOut.setVisibility(View.INVISIBLE);
    } else {
      zoomIn.setVisibility(View.VISIBLE);
      zoomOut.setVisibility(View.VISIBLE);
    }

    FrameLayout mapResultListFrame = findViewById(R.id.searchresultlistframe);
    FrameLayout mapFrame = findViewById(R.id.map_frame);
    slideOffset = ratio;

    // Compute weighting of fragments / map
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // View is in landscape mode
      AppUtils.setWidthWeight(mapResultListFrame, slideOffset);
      AppUtils.setWidthWeight(mapFrame, 1.0f - slideOffset);
    } else {
      // View is in portrait mode
      AppUtils.setHeightWeight(mapResultListFrame, slideOffset);
      AppUtils.setHeightWeight(mapFrame, 1.0f - slideOffset);
    }
  }

  /**
   * Applies a POI picked in the info panel to the route. A pending insert position is consumed:
   * with one, a new waypoint is created and inserted there; without, the waypoint with that POI id
   * is updated. The waypoint moves to the POI and takes its name, plus its id for positive ids or
   * its description otherwise, then the legs are recalculated and the list scrolls to it if the
   * total length changed.
   */
  @Override
  public final void onPoiSelected(CampingPoi poiRecord) {
    RouteWaypointListFragment lWaypointListFragment = waypointListFragment;
    int poiId = poiRecord.poiId;
    RouteListAdapter2 routeExpandableAdapter = lWaypointListFragment.waypointAdapter;
    if (routeExpandableAdapter != null) {
      PoiEditState waypointItem = null;
      // Get current pending insert waypoint
      RouteListAdapter2.WaypointSelection pi = RouteListAdapter2.pendingWaypoint;
      RouteListAdapter2.pendingWaypoint = null;
      if (pi == null)
        waypointItem = IconCaches.retryCache.findById(poiId);
      else {
        waypointItem = new PoiEditState(new GeoPoint(poiRecord.getCoordinate()));
        waypointItem.iconId = IconCaches.bitmapCache.nextId();
      }

      int totalDistance;
      if (waypointItem != null) {
        // Total length of the calculated legs before the change, compared after recalculation.
        totalDistance = 0;
        for (RouteSegment routeItem : IconCaches.retryCache.collectLinks()) {
          if (routeItem.route != null)
            totalDistance += routeItem.length;
        }

        final PoiEditState selected = waypointItem;
        final int initialTotalDistance = totalDistance;

        ItemList2 lRouteList = IconCaches.retryCache;
        lRouteList.markStarted();
        selected.point.location.set(new GeoPoint(poiRecord.getCoordinate()).location);

        // Positive ids mark known POIs: a name change updates the map label, for two language
        // codes here, and the description is cleared.
        if (!(poiRecord.poiId <= 0)) {
          // POI name change
          if (!poiRecord.getNameOrEmpty().equals(selected.name)) {
            MarkerGroup markerHolder = IconCaches.listenerCache.getEntry(selected.iconId);

            // Update visible text on map
            if (markerHolder != null) {
              ((MapLabeledMarker) markerHolder.marker).setLabelText("ger", poiRecord.getNameOrEmpty());
              ((MapLabeledMarker) markerHolder.marker).setLabelText("eng", poiRecord.getNameOrEmpty());
            }
          }

          selected.description = "";
          selected.poiId = poiRecord.poiId;
        } else
          // Orphan poi, keep its description only
          selected.description = poiRecord.description;
        selected.name = poiRecord.getNameOrEmpty();

        // Inserted as selected waypoint
        if ((IconCaches.retryCache.indexOf(selected) == -1) && (pi != null))
          IconCaches.retryCache.insertItem(pi.index, selected);

        AppUtils.runOnMainThread(new AdapterRefreshTask(routeExpandableAdapter));
        routeExpandableAdapter.notifyDataSetChanged();

        // Update route
        calculateRoutes(new RouteManager.RouteCallback() {
          @Override
          public void onResult(Context context, List<RouteResult> list, RoutingError routingError, RouteManager.RerouteMode routingMode) {
            // Recomputes the total after calculation; an unchanged total, for example when only
            // the name changed, leaves the list where it is.
            int totalDistance = 0;
            for (RouteSegment routeItem : IconCaches.retryCache.collectLinks()) {
              if (routeItem.route != null)
                totalDistance += routeItem.length;
            }

            // Route length changed?
            if (totalDistance != initialTotalDistance) {
              ItemList2 routeList = IconCaches.retryCache;
              PoiEditState waypointItem = routeList.getItem(routeList.size() - 1);

              // Scroll to known waypoint
              scrollToWaypoint(selected, true);
            }
          }

          @Override
          public void onProgress(int percentage) {
            showMessage(null, 100, percentage);
          }
        });
      }
    }
  }

  /**
   * Mode 0 inserts at the start, 1 into the leg nearest the position, 2 at the end, each as a
   * state-1 waypoint named with the waypoint string. Any other mode, or mode 1 without a nearest
   * leg, inserts nothing, yet the list is still marked started and calculateRoutes runs.
   */
  public final void addWaypointAt(int mode, GeoCoordinate gpsLocation) {
    if ((waypointListFragment == null) || (waypointListFragment.waypointAdapter == null))
      return;

    CampingPoi poiRecord = new CampingPoi();
    poiRecord.longitude = gpsLocation.getLongitude();
    poiRecord.latitude = gpsLocation.getLatitude();
    poiRecord.name = getString(R.string.waypoint);

    if (mode == 0)
      insertWaypoint(poiRecord, 0, false, 1);
    else if (mode == 1) {
      Location gpsLocation1 = new Location("herePos");
      gpsLocation1.setLatitude(gpsLocation.getLatitude());
      gpsLocation1.setLongitude(gpsLocation.getLongitude());
      RouteSegment currentRoute;
      if ((waypointListFragment != null) && (waypointListFragment.waypointAdapter != null))
        currentRoute = RouteManager2.findNearestLeg(gpsLocation1, false, false);
      else
        currentRoute = null;
      if (currentRoute != null)
        insertWaypointAfter(poiRecord, currentRoute, false, 1);
    } else if (mode == 2)
      insertWaypoint(poiRecord, IconCaches.retryCache.size(), false, 1);

    // Update route
    IconCaches.retryCache.markStarted();
    calculateRoutes(null);
  }

  /**
   * Recalculates with a RouteCalculationCallback bound to the activity as listener.
   */
  public static void addRouteCalcTask(RouteActivity routeActivity) {
    routeActivity.calculateRoutes(new RouteCalculationCallback(routeActivity));
  }

  /**
   * Runs the default back handling directly, skipping this class's onBackPressed check for an open
   * POI panel.
   */
  public static void navigateBack(RouteActivity routeActivity) {
    routeActivity.superOnBackPressed();
  }

  private void superOnBackPressed() {
    super.onBackPressed();
  }

  /**
   * Completion hook for loadRoute and activateRoute; refreshCallback re-posts itself to the main
   * thread when it is called elsewhere.
   */
  public interface RouteCompletionCallback {
    void onComplete();
  }
}
