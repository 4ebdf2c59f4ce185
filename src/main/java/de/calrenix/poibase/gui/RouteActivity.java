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

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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
import de.calrenix.poibase.services.AppConfig;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.settings.RouteCalculationSettings;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;
import de.calrenix.poibase.settings.values.pois.TruckBlockingsVisible;
import de.calrenix.poibase.settings.values.routing.EnvironmentZonesClass;
import de.calrenix.poibase.settings.values.routing.RouteProfile;

import helpers.AddressSearcher;
import helpers.AppUtils;
import helpers.BitmapUtils;
import helpers.GeoConverter;
import helpers.LatLonPair;
import helpers.MarkerController;
import helpers.MessageDialog;
import helpers.RouteController;
import helpers.SearchStates;
import helpers.ServiceHelper;
import helpers.StyledAlertDialogBuilder;
import helpers.TextNormalizer;
import helpers.WaypointChoiceListener;

import java.lang.ref.WeakReference;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Semaphore;

import markers.MarkerHolder;

import model.RouteItem;
import model.WaypointItem;

import network.ConnectionState;

import repository.RouteList;
import repository.RouteRepository;

import routelist.RouteGroup;

import sorting.SortOrders;

import tasks.AdapterNotifier;
import tasks.ButtonUpdater;
import tasks.MapRedrawTask;
import tasks.MapReduceTouchListener;
import tasks.PoiInfoShowTask;
import tasks.RouteCalcFinishedListener;
import tasks.ServerResponseHandler;

import data.PoiRecord;
import data.RouteDbLoader;
import data.ServerRequest;

public class RouteActivity extends BaseMapActivity implements RouteWaypointListFragment.Listener, PoiInfoFragment.Listener, RouteWaypointBarFragment.Listener, RouteListFragment.Listener, RouteBarFragment.Listener {
  /**
   * Single permit that serialises loadRoute: taken on the UI thread and released only from the
   * completion callbacks of activateRoute or calculateRoutes. Every path that acquires it must
   * reach exactly one release; while it is held, further loadRoute calls go to a RouteLoadTask on
   * a new thread instead of running.
   */
  public static final Semaphore routeLock = new Semaphore(1);

  // Service binding
  public final ServiceConnection serviceConnection = new ServiceConnection() {
    // Registration happens under PoiwarnerService.LOCK, the same lock onStop uses to detach, so
    // attach and detach cannot interleave.
    @Override
    public final void onServiceConnected(ComponentName className,
                                         IBinder service) {
      // Keep the binder of the bound service
      poiwarnerService = (PoiwarnerService.PoiwarnerBinder) service;

      synchronized (PoiwarnerService.LOCK) {
        // Inside the anonymous class, this is the ServiceConnection itself, the same object onStop
        // passes to removeConnection.
        poiwarnerService.addConnection(this);
        poiwarnerService.getService().boundActivity = null;
        poiwarnerService.setActivity(RouteActivity.this);
      }

      serviceBound = true;
    }

    // Only the flag is cleared, so onStop then skips removeConnection.
    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
      serviceBound = false;
    }
  };
  public PoiwarnerService.PoiwarnerBinder poiwarnerService;
  public boolean serviceBound;
  /**
   * Set only while switching to CockpitActivity; cleared in onPause and onResume.
   */
  public boolean launchingCockpit = false;

  // Sort ascending / descending
  public boolean sortAscending = false;

  // Deferred onEngineReady request
  public boolean pendingRouteRefresh = false;

  public AndroidXMapFragment mapFragment = null;

  // Here Map object
  public Map hereMap;

  // RouteWaypointListFragment fragment
  public RouteWaypointListFragment waypointListFragment = null;
  // RouteListFragment fragment
  public RouteListFragment routeListFragment = null;

  // Marker controller
  public MarkerController markerController;
  /**
   * -1 means no group is expanded; onGroupExpand keeps at most one group open.
   */
  public int expandedGroupIndex = -1;
  /**
   * Weight of the list frame; the map gets 1 - slideOffset, so 0.5 splits the screen evenly.
   */
  public float slideOffset = 0.5f;
  public int sortOrder = 1;
  public MapContainer routeContainer = null;
  public MapContainer markerContainer = null;
  public RouteGroup selectedRoute = null;

  // Callback after route refresh
  public final RouteCompletionCallback refreshCallback = new RouteCompletionCallback() {
    // May be called from any thread; it re-posts itself to the UI thread because scrolling touches
    // views.
    @Override
    public void onComplete() {
      if (!AppUtils.isUiThread()) {
        AppUtils.postToUi(new Runnable() {
          @Override
          public void run() {
            onComplete();
          }
        });
        return;
      }

      // Scroll to the next waypoint
      WaypointItem nextWaypoint = RouteController.getNextWaypoint();
      if (nextWaypoint != null)
        scrollToWaypoint(nextWaypoint, false);
    }
  };

  static {
    new Semaphore(1);
  }

  /**
   * Uses the application context. Ticking the box only counts when the user confirms.
   */
  public static void showSelectWaypointHelp() {
    if (!AppConfig.hideSelectWaypointHelp.isEnabled()) {
      MessageDialog messageDialog = new MessageDialog(PoibaseApp.getInstance(), PoibaseApp.getInstance().getString(R.string.selectWaypointHelp), 1);
      messageDialog.positiveText = "OK";
      messageDialog.setCheckboxText(PoibaseApp.getInstance().getString(R.string.dont_show_any_more));
      messageDialog.cancelable = true;
      messageDialog.callback = new MessageDialog.ConfirmCallback() {
        @Override
        public void onDeclined(Boolean checked) {
        }

        @Override
        public void onConfirmed(Boolean checked) {
          // Do not show the help again
          if (checked)
            AppConfig.hideSelectWaypointHelp.setEnabled(true, 2);
        }
      };
      messageDialog.show();
    }
  }

  /**
   * Called from worker threads in onPause. The current route is applied only once the waypoint
   * adapter exists; markers are refreshed either way.
   */
  public static void finishRouteUpdate(RouteActivity routeActivity, RouteItem currentRoute, boolean fillCurrentPositionWaypoint) {
    // Apply the current route only when routes are initialized
    if (fillCurrentPositionWaypoint) {
      if ((routeActivity.waypointListFragment != null) && (routeActivity.waypointListFragment.adapter != null))
        RouteController.applyCurrentRoute(routeActivity, currentRoute);
    }

    // Update markers
    if (routeActivity.markerController != null)
      routeActivity.markerController.refresh();
  }

  /**
   * Returns null both before the waypoint list is initialised and when there is no current route.
   */
  public static RouteItem getCurrentRouteItem(RouteActivity routeActivity, boolean forceRoutesInitialized) {
    // Initialized routes?
    if ((routeActivity.waypointListFragment == null) || (routeActivity.waypointListFragment.adapter == null))
      return null;

    // Get current route to start navigation on that
    return RouteController.getCurrentRoute(forceRoutesInitialized);
  }

  /**
   * Totals count only sub-routes that have a calculated route. The map containers are emptied
   * without touching the list, then everything is redrawn and centred.
   */
  public static void redrawRoutes(RouteActivity routeActivity) {
    int totalTime = 0;
    int totalDistance = 0;
    for (RouteItem routeItem : RouteRepository.routeList.getRoutes()) {
      if (routeItem.route == null)
        continue;

      totalDistance += routeItem.distance;
      totalTime += routeItem.duration;
    }

    AppUtils.postToUi(new RouteStatsUpdater(routeActivity, totalDistance, totalTime));
    routeActivity.resetMapContainers(false);
    drawRouteOverlays(routeActivity.hereMap, routeActivity.liveSightOverlay, routeActivity.routeContainer, routeActivity.markerContainer, true);
    AppUtils.postToUi(new MapRedrawTask(routeActivity));
  }

  /**
   * Calculated routes are cleared first. A null name is taken from the settings stored under
   * "route_<id>".
   */
  public static void loadRouteById(RouteActivity routeActivity, int routeId, String routeName) {
    RouteRepository.routeList.resetRoutes();
    if (routeName == null) {
      RouteCalculationSettings routeCalculationSettings = new RouteCalculationSettings("route_" + routeId);
      routeName = routeCalculationSettings.getName();
      routeCalculationSettings.close();
    }
    RouteSavedCallback lOnRouteLoaded = new RouteSavedCallback(routeActivity, routeName, routeId);
    routeActivity.loadSavedRoute(routeId, routeName, lOnRouteLoaded);
  }

  /**
   * Passes the already calculated route when there is one, otherwise an empty list.
   * launchingCockpit is set before the activity switch so the onPause it causes skips the
   * active-route update.
   */
  public static void startNavigation(RouteActivity routeActivity, RouteItem routeItem) {
    RouteController.setCurrentWaypoint(routeItem.start);
    RouteExpandableAdapter.pendingInsert = null;

    // Let router chose
    ArrayList<Route> routeList = new ArrayList<>(1);
    if (routeItem.route != null)
      routeList.add(routeItem.route);
    AddressSearcher.startRouteNavigation(routeActivity, routeList, AddressSearcher.RoutingMode.NO, true, null);

    // Switch to activity
    routeActivity.launchingCockpit = true;
    Intent intent = new Intent(routeActivity, CockpitActivity.class);
    intent.putExtra("showApp", true);
    routeActivity.startActivity(intent);
  }

  /**
   * May be called from any thread; it re-posts to the UI thread. It returns quietly when the
   * layout has no such button.
   */
  public static void updateButtons(RouteActivity routeActivity) {
    if (!AppUtils.isUiThread()) {
      AppUtils.postToUi(new ButtonUpdater(routeActivity));
      return;
    }

    Button addLocationOrRoute = routeActivity.findViewById(R.id.addLocationToRouteOrStart);
    if (addLocationOrRoute == null)
      return;
    Button removeNextWP = routeActivity.findViewById(R.id.removeNextWaypoint);
    if (AddressSearcher.getActiveNavigator() != null) {
      addLocationOrRoute.setText(routeActivity.getString(R.string.aaExitNavigation));

      WaypointItem currentWaypoint = RouteController.getNextWaypoint();
      // Removing the next waypoint is offered only during navigation with more than two waypoints,
      // so at least two remain afterwards.
      if ((RouteRepository.routeList.size() > 2) && (currentWaypoint != null))
        removeNextWP.setVisibility(View.VISIBLE);
      else
        removeNextWP.setVisibility(View.GONE);
    } else {
      addLocationOrRoute.setText(routeActivity.getString(R.string.applyRoute));
      removeNextWP.setVisibility(View.GONE);
    }
  }

  /**
   * Draws all waypoint markers, one polyline per calculated sub-route, and start and end icons,
   * optionally zooming to fit everything. The containers must already exist and be empty; see
   * resetMapContainers.
   */
  public static void drawRouteOverlays(Map hereMap, LiveSightOverlay liveSightOverlay, MapContainer routeContainer, MapContainer markerContainer, boolean centerOnOverlays) {
    // Add all way points as markers
    for (WaypointItem waypointItem : RouteRepository.routeList.getWaypoints()) {
      // Waypoints with a POI id, and type-3 waypoints while the filter is off, get the plain
      // waypoint icon tagged with their WaypointItem; the tap handler resolves such tags through
      // resolvePoi. All other waypoints get a marker from createMarker.
      if (((waypointItem.type == 3) && !AppUtils.isFilterEnabled()) || (waypointItem.poiId != -1)) {
        if ((waypointItem.poiId == -1) && ((waypointItem.type != 3) || AppUtils.isFilterEnabled()))
          continue;

        Bitmap bmp = BitmapUtils.decodeBitmap(PoibaseApp.getInstance(), R.drawable.ic_navi_waypoint, 45, 45);
        if (bmp != null) {
          Image ico = new Image();
          ico.setBitmap(bmp);
          GeoCoordinate lGeoCoord = waypointItem.location.toGeoCoordinate();
          // Altitude is forced to 0 here and for route geometry, so every object is placed at
          // ground level whatever altitude the source carries.
          lGeoCoord.setAltitude(0d);
          MapMarker mapMarker = new MapMarker(lGeoCoord, ico);
          // The anchor (0, height) puts the icon's bottom-left corner on the coordinate.
          mapMarker.setAnchorPoint(new PointF(0, bmp.getHeight()));
          mapMarker.setTag(waypointItem);
          mapMarker.setZIndex(0);
          markerContainer.addMapObject(mapMarker);
        }
        continue;
      }

      MarkerHolder markerHolder = waypointItem.createMarker(liveSightOverlay, true);
      PoiRecord poiRecord = markerHolder.getPoi();
      if (poiRecord != null) {
        String poiName = poiRecord.getDisplayName();
        // The same label is set for each language code, so the name shows whichever of these
        // languages the map uses.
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
    int routeIdx = 0;
    boolean currentRoute = false;
    for (RouteItem routeItem : RouteRepository.routeList.getRoutes()) {
      if (routeItem.route == null)
        continue;

      // The box becomes the union of all calculated sub-routes. It stays null when none is
      // calculated, and zooming then falls back to centring on the first waypoint.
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
      GeoCoordinate geoCoordinate = GeoConverter.toGeoCoordinate(PoiwarnerService.getLastLocation());
      // Only the first matching route is highlighted as the current one
      if (!currentRoute && (((AddressSearcher.getActiveNavigator() != null) && RouteController.isSameRoute(AddressSearcher.getActiveNavigator().getRoute(), routeItem.route)) || ((AddressSearcher.getActiveNavigator() == null) && (geoCoordinate != null) && (PoiwarnerService.getLastLocation() != null) && (gps.getNearest(GeoConverter.toGeoCoordinate(PoiwarnerService.getLastLocation())).distanceTo(geoCoordinate) <= 75.0)))) {
        currentRoute = true;

        mapPolyline.setLineColor(Color.argb(200, 0, 0, 255));
        routeItem.flag = true;
        // The current route sits above all others at z 101; the others get 100 - index, so earlier
        // sub-routes are drawn over later ones. flag records which item is current.
        mapPolyline.setZIndex(101);
      } else {
        mapPolyline.setLineColor(routeColor(routeIdx));
        routeItem.flag = false;
        mapPolyline.setZIndex(100 - routeIdx);
      }
      mapPolyline.setLineWidth(20);
      routeContainer.addMapObject(mapPolyline);
      routeIdx++;
    }

    // Add start waypoint as marker
    if (RouteRepository.routeList.size() > 0) {
      Bitmap bmp = BitmapUtils.decodeBitmap(PoibaseApp.getInstance(), R.drawable.ic_navi_start, 45, 45);
      if (bmp != null) {
        Image ico = new Image();
        ico.setBitmap(bmp);
        GeoCoordinate lGeoCoord = RouteRepository.routeList.get(0).location.toGeoCoordinate();
        lGeoCoord.setAltitude(0d);
        MapMarker mapMarker = new MapMarker(lGeoCoord, ico);
        mapMarker.setAnchorPoint(new PointF(0, bmp.getHeight()));
        // Start and end icons are tagged with a string and carry no title, so the selection
        // handler skips them. z 1 keeps them above the waypoint markers at 0.
        mapMarker.setTag("startingMarker");
        mapMarker.setZIndex(1);
        markerContainer.addMapObject(mapMarker);
      }
    }

    // Add end waypoint as marker
    if (RouteRepository.routeList.size() > 1) {
      Bitmap bmp = BitmapUtils.decodeBitmap(PoibaseApp.getInstance(), R.drawable.ic_navi_route_end, 45, 45);
      if (bmp != null) {
        Image ico = new Image();
        ico.setBitmap(bmp);
        RouteList routeList = RouteRepository.routeList;
        GeoCoordinate lGeoCoord = routeList.get(routeList.size() - 1).location.toGeoCoordinate();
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
      if (boundingBox != null) {
        try {
          // Leaves a 150 px margin on every side. For example, a 1080 px wide map fits the routes
          // into x 150..930. Failures are caught and logged so drawing itself is not lost.
          hereMap.zoomTo(boundingBox, new ViewRect(150, 150, hereMap.getWidth() - 300, hereMap.getHeight() - 300), Map.Animation.LINEAR, -1.0f);
        } catch (Exception exception) {
          exception.printStackTrace();
        }
      } else if (RouteRepository.routeList.size() > 0)
        hereMap.setCenter(RouteRepository.routeList.get(0).location.toGeoCoordinate(), Map.Animation.LINEAR, 15.0d, -1.0f, -1.0f);
    }
  }

  /**
   * Returns HERE style solid route color
   *
   * @param counter to index color
   * @return color value
   */
  public static int routeColor(int counter) {
    // Colours repeat every ten routes, all with alpha 200. A negative counter gives a negative
    // remainder and falls through to the red default.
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
   * Needs a known last location. The current position goes in at index 0 as type 2, so a later
   * insert at or after it will remove it again.
   */
  public final void addCurrentPositionWaypoint() {
    PoiRecord poiRecord = new PoiRecord();
    poiRecord.longitude = PoiwarnerService.getLastLocation().getLongitude();
    poiRecord.latitude = PoiwarnerService.getLastLocation().getLatitude();
    poiRecord.name = getString(R.string.str_searchactivity_curpos);
    insertWaypoint(poiRecord, 0, true, 2);
  }

  /**
   * Inserts a new waypoint of type wpType at list index idx, where idx may equal the list size to
   * append. Type-2 waypoints in front of the insert point are removed first, and that can shift
   * the target index.
   */
  public final void insertWaypoint(PoiRecord poiRecord, int idx, boolean fillMapCenter, int wpType) {
    RouteExpandableAdapter routeExpandableAdapter = waypointListFragment.adapter;
    WaypointItem anchorWaypoint;
    boolean viaPointsRemoved;
    // The anchor is the waypoint the new one must end up in front of after any removals. A type-2
    // waypoint at idx is about to be removed, so the anchor becomes a neighbouring route end
    // instead.
    if (idx < RouteRepository.routeList.size()) {
      WaypointItem waypointItem = RouteRepository.routeList.get(idx);
      if (waypointItem.type == 2) {
        RouteItem routeItem = waypointItem.routeBefore;
        if (routeItem != null)
          anchorWaypoint = routeItem.start;
        else {
          RouteItem routeItemAfter = waypointItem.routeAfter;
          if (routeItemAfter != null)
            anchorWaypoint = routeItemAfter.end;
          else
            anchorWaypoint = waypointItem;
        }
      } else
        anchorWaypoint = waypointItem;

      // Remove via points walking back from the insert position
      viaPointsRemoved = false;
      if (RouteRepository.routeList.size() > 0) {
        while (waypointItem != null) {
          if (waypointItem.type == 2) {
            RouteRepository.routeList.remove(waypointItem);
            viaPointsRemoved = true;
            RouteRepository.routeList.resetRoutes();
          }
          RouteItem routeBefore = waypointItem.routeBefore;
          if (routeBefore != null)
            waypointItem = routeBefore.start;
          else
            waypointItem = null;
        }
      }
    } else {
      // When appending, all type-2 waypoints are dropped and the new point goes to the end of the
      // shortened list.
      viaPointsRemoved = RouteController.removeWaypointsOfType(2);
      anchorWaypoint = null;
    }

    // After removals, idx is recomputed from the anchor. Example: in [A, V, B] where V is type 2,
    // inserting at 2 (in front of B) removes V, B moves to index 1, so idx becomes 1. If the
    // anchor was itself removed, indexOf gives -1 and this throws.
    if (viaPointsRemoved) {
      if (anchorWaypoint != null) {
        idx = RouteRepository.routeList.indexOf(anchorWaypoint);
        if (idx == -1)
          throw new RuntimeException("waypoint index not found");
      } else
        idx = RouteRepository.routeList.size();
    }

    hereMap.setCenter(poiRecord.getGeoCoordinate(), Map.Animation.NONE);
    // The adapter and the route list receive the same index. poiId -1 marks the waypoint as not
    // backed by a POI.
    routeExpandableAdapter.insertItem(idx, new LatLonPair(poiRecord.getGeoCoordinate()), false, false, poiRecord.getDisplayName());
    WaypointItem waypointItem1 = new WaypointItem(new LatLonPair(poiRecord.getGeoCoordinate()));
    waypointItem1.name = poiRecord.getDisplayName();
    waypointItem1.description = "";
    waypointItem1.type = wpType;
    RouteExpandableAdapter.pendingInsert = null;
    waypointItem1.poiId = -1;
    waypointItem1.id = RouteRepository.poiStore.nextId();
    RouteRepository.routeList.insert(idx, waypointItem1);

    // fillMapCenter only decides whether the new waypoint becomes the current waypoint; the map is
    // centred on the point in every case, without animation.
    if (fillMapCenter)
      RouteController.setCurrentWaypoint(waypointItem1);
  }

  public final void insertWaypointAfter(PoiRecord poiRecord, RouteItem routeItemRef, boolean fillMapCenter, int wpType) {
    RouteRepository.routeList.size();
    // Inserts at the index of the route's end waypoint, so the new point lands between that
    // route's start and end. For example, a route ending at index 2 puts the new point at 2 and
    // moves the old end to 3.
    int posInMap = routeItemRef.end.getIndex();

    insertWaypoint(poiRecord, posInMap, fillMapCenter, wpType);
  }

  public final void loadRoute(int routeId, RouteCompletionCallback onComplete) {
    if (!AppUtils.isUiThread()) {
      AppUtils.postToUi(new Runnable() {
        @Override
        public void run() {
          RouteActivity.this.loadRoute(routeId, onComplete);
        }
      });
      return;
    }

    // A busy lock means another load is still running, so the request is handed to RouteLoadTask
    // on a separate thread rather than blocking the UI thread here.
    if (!routeLock.tryAcquire()) {
      Runnable wait = new RouteLoadTask(this, routeId, onComplete);
      new Thread(wait).start();
      return;
    }

    RouteExpandableAdapter routeExpandableAdapter = waypointListFragment.adapter;

    // Markers are detached from every waypoint before the list is emptied, so no map object stays
    // attached to an item that is no longer in the list.
    for (WaypointItem lWaypointItem : RouteRepository.routeList.getWaypoints())
      lWaypointItem.setMarker(null);
    RouteRepository.routeList.clear();

    // Clear childs
    if (routeContainer != null)
      routeContainer.removeAllMapObjects();
    if (markerContainer != null)
      markerContainer.removeAllMapObjects();

    // iterate in waypoint tree
    final RouteDbLoader routeDbLoader = new RouteDbLoader();
    SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();
    RouteDbLoader.CursorReader lReader = routeDbLoader.new CursorReader(db, routeId);
    // Waypoints are appended in cursor order, so the list order is the order stored for this route
    // id.
    for (WaypointItem trackableWaypointItem = lReader.next(); trackableWaypointItem != null; trackableWaypointItem = lReader.next())
      RouteRepository.routeList.insert(RouteRepository.routeList.size(), trackableWaypointItem);
    if (lReader.cursor != null)
      lReader.cursor.close();
    routeExpandableAdapter.notifyDataSetChanged();

    // Fill properties of all pois
    new Thread(new Runnable() {
      @Override
      public void run() {

        // Refresh all POIs of the route
        ServerRequest serverRequest = new ServerRequest();
        // Comma-separated POI ids of all waypoints that reference a POI, for example "12,40,7";
        // waypoints with poiId -1 are skipped, and with no POI waypoint no request is sent.
        String lIds = "";
        for (WaypointItem waypointItem : RouteRepository.routeList.getWaypoints()) {
          if (waypointItem.poiId != -1)
            lIds = lIds + waypointItem.poiId + ",";
        }
        if (lIds.length() > 0) {
          // Remove last delimiter
          lIds = lIds.substring(0, lIds.length() - 1);
          serverRequest.command = "latest_up_vote,settings,contact/currently_opened";
          serverRequest.parameters = lIds;
          serverRequest.cached = false;
          serverRequest.retryCount = 0;
          PoibaseApp.getInstance().serverConnector.request(serverRequest, new ServerResponseHandler(), !OnlineOffline.getInstance().isEnabled());
        }
      }
    }).start();

    // A saved route whose stored calculation settings differ from the current ones asks the user
    // which set to use; every branch of the dialog releases routeLock.
    RouteCalculationSettings routeCalculationSettings = new RouteCalculationSettings("route_" + routeId);
    boolean compareOnly = true;
    boolean compatibleRoute = routeCalculationSettings.matches(compareOnly);
    routeCalculationSettings.close();
    if (!compatibleRoute) {
      MessageDialog messageDialog = new MessageDialog(this, getString(R.string.routeSettingsMismatch), 2);
      messageDialog.positiveText = getString(R.string.routeMismatchSelectFromSaved);
      messageDialog.negativeText = getString(R.string.routeMismatchSelectFromCurrent);
      messageDialog.cancelListener = new DialogCancelListener(messageDialog);
      messageDialog.callback = new MessageDialog.ConfirmCallback() {
        @Override
        public void onDeclined(Boolean checked) {
          // Keeps the waypoints, drops the calculated routes and recalculates them with the
          // current settings; the lock is released only when calculateRoutes reports a result.
          RouteRepository.routeList.resetRoutes();
          calculateRoutes(new AddressSearcher.RouteResultListener() {
            @Override
            public void onResult(Context context, List<RouteResult> list, RoutingError routingError, AddressSearcher.RoutingMode routingMode) {
              // Update route
              routeLock.release();
              if (onComplete != null)
                onComplete.onComplete();
              updateButtons(RouteActivity.this);
            }

            @Override
            public void onProgress(int percentage) {
              updateProgress(100, percentage, null);
            }
          });
        }

        @Override
        public void onConfirmed(Boolean checked) {
          // Reload from database with the saved route settings
          RouteCalculationSettings.restore(routeId);
          // The stored settings are put back first so the activation recalculates with them; the
          // lock is released as soon as activation finishes, before the list is saved as route 0.
          activateRoute(routeId, new RouteCompletionCallback() {
            @Override
            public void onComplete() {
              routeLock.release();
              updateButtons(RouteActivity.this);
              RouteRepository.routeList.resetRoutes();
              loadSavedRoute(0, null, new RouteDbLoader.RouteLoadedCallback() {
                @Override
                public void onLoaded() {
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
   * Reads the stored route row on a worker thread when one exists; otherwise onReady runs directly
   * on the calling thread. That is why onReady posts its list updates to the UI thread.
   */
  public final void activateRoute(int routeId, RouteCompletionCallback onComplete) {
    // Schedule name update
    RouteRepository.routeList.state = 3;

    RouteExpandableAdapter routeExpandableAdapter = waypointListFragment.adapter;

    RouteDbLoader.RouteReadyCallback onRouteReady = new RouteDbLoader.RouteReadyCallback() {
      @Override
      public void onReady() {
        routeExpandableAdapter.rebuild();
        RouteRepository.routeList.state = 1;

        Intent intent = getIntent();
        boolean insertDestAsRouteWaypointFromSearch = false;
        // A destination passed in from search is inserted only once: the extra is removed so a
        // later activation with the same intent does not insert it again.
        if ((RouteExpandableAdapter.pendingInsert != null) && intent.getBooleanExtra("insertDestAsRouteWaypointFromSearch", false)) {
          intent.removeExtra("insertDestAsRouteWaypointFromSearch");

          // Add received destination into waypoints list at insert position
          if (waypointListFragment != null) {
            RouteRepository.routeList.size();
            int idx = RouteExpandableAdapter.pendingInsert.position;

            LatLonPair location = new LatLonPair(intent.getDoubleExtra("destGpsY", 0.0), intent.getDoubleExtra("destGpsX", 0.0));
            WaypointItem waypointItem = new WaypointItem(location);
            waypointItem.name = intent.getStringExtra("destName");
            waypointItem.poiId = intent.getIntExtra("poiIdRef", -1);
            waypointItem.id = RouteRepository.poiStore.nextId();
            RouteRepository.routeList.insert(idx, waypointItem);

            RouteExpandableAdapter listAdapter = waypointListFragment.adapter;
            if (listAdapter != null)
              AppUtils.postToUi(new AdapterNotifier(listAdapter));
            RouteExpandableAdapter.pendingInsert = null;

            // Update route
            RouteRepository.routeList.resetRoutes();
            // Here onComplete runs right away, without waiting for the route calculation started
            // above.
            calculateRoutes(null);
            insertDestAsRouteWaypointFromSearch = true;
          }
        } else {
          // Eat "keep insert latest" hint from default intent value
          if ((getIntent() != null) && (getIntent().getBooleanExtra("dontResetCurrentInsertingWaypoint", false)))
            getIntent().putExtra("dontResetCurrentInsertingWaypoint", false);
          else
            RouteExpandableAdapter.pendingInsert = null;
        }

        if (!insertDestAsRouteWaypointFromSearch) {
          // Is a calculation necessary?
          boolean needRouteCalculation = false;
          // A single waypoint never triggers a calculation. A sub-route that is missing, or whose
          // distance and duration are both 0, counts as not yet calculated.
          if (RouteRepository.routeList.size() > 1) {
            for (RouteItem routeItem : RouteRepository.routeList.getRoutes()) {
              if ((routeItem.route == null) || ((routeItem.distance == 0) && (routeItem.duration == 0))) {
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
            calculateRoutes(new AddressSearcher.RouteResultListener() {
              @Override
              public void onResult(Context context, List<RouteResult> list, RoutingError routingError, AddressSearcher.RoutingMode routingMode) {
                // Update route
                if (onComplete != null)
                  onComplete.onComplete();
              }

              @Override
              public void onProgress(int percentage) {
                updateProgress(100, percentage, null);
              }
            });
          }
        } else {
          AppUtils.postToUi(new Runnable() {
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
    boolean cursorEmpty = (cursor == null) || !cursor.moveToFirst();

    if (!cursorEmpty) {
      Runnable wait = new RouteDbLoader.RouteCursorTask(cursor, onRouteReady);
      new Thread(wait).start();
    } else
      onRouteReady.onReady();
  }

  @Override
  public final void restoreFragmentState() {
    RouteWaypointBarFragment routeWaypointBarFragment = (RouteWaypointBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_searchbar);
    RouteBarFragment routeBarFragment = (RouteBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_route_bar);
    FragmentManager manager = getSupportFragmentManager();
    PoiInfoFragmentPager poiInfoFragmentPager = (PoiInfoFragmentPager) manager.findFragmentById(R.id.fragment_poi_info);
    RouteWaypointListFragment routeWaypointListFragment = (RouteWaypointListFragment) manager.findFragmentById(R.id.search_result_list_fragment);
    if ((routeWaypointListFragment == null) || (routeBarFragment == null) || (poiInfoFragmentPager == null) || (routeWaypointBarFragment == null))
      return;

    BackStackRecord trans = new BackStackRecord(manager);
    trans.o(routeWaypointBarFragment);
    trans.l(routeBarFragment);
    trans.l(poiInfoFragmentPager);
    trans.o(routeWaypointListFragment);
    trans.g();
    manager.executePendingTransactions();

    PoiInfoFragment poiInfoPanel = poiInfoFragmentPager.poiInfo;
    PoiRecord savePendingInsert;
    if (waypointListFragment != null)
      if (RouteExpandableAdapter.pendingInsert != null) {
        savePendingInsert = RouteExpandableAdapter.pendingInsert.poiRecord;
        if ((poiInfoPanel.poiRecord != null) && RouteController.isOrphan(poiInfoPanel.poiRecord.getOrigin())) {
          RouteRepository.routeList.remove(null);
          RouteRepository.poiStore.releasePoi(liveSightOverlay, savePendingInsert);
          RouteExpandableAdapter.pendingInsert = null;
          resetMapContainers(false);
          drawRouteOverlays(hereMap, liveSightOverlay, routeContainer, markerContainer, true);
        } else
          showPoiInfo(savePendingInsert, true);
      }
  }

  /**
   * With one or no waypoint this delegates to the reset button, which asks for confirmation and
   * deletes route 0.
   */
  public final void removeWaypoint(PoiRecord poiRecord, WaypointItem deleteWaypoint) {
    // Find last poi position
    int posInMap = RouteRepository.routeList.size();
    if (posInMap <= 1) {
      Button cancel = findViewById(R.id.routeReset);
      if (cancel != null)
        cancel.callOnClick();
    } else {
      // With two waypoints, navigation is stopped first, because one waypoint cannot form a route.
      if ((posInMap == 2) && (AddressSearcher.getActiveNavigator() != null))
        AddressSearcher.stopNavigation(this, true, false, true, new RouteDbLoader.RouteLoadedCallback() {
          @Override
          public void onLoaded() {
            updateButtons(RouteActivity.this);
          }
        });

      // The marker is detached only when a POI record is given.
      if (poiRecord != null)
        deleteWaypoint.setMarker(null);
      RouteRepository.routeList.remove(deleteWaypoint);
      RouteRepository.poiStore.releasePoi(liveSightOverlay, poiRecord);

      // Remove item
      refreshRouteList(waypointListFragment.adapter);

      // Update route
      RouteRepository.routeList.resetRoutes();
      calculateRoutes(null);
    }
  }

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

    BackStackRecord trans = new BackStackRecord(manager);
    trans.l(routeListFragment);
    trans.l(poiInfoFragmentPager);
    trans.l(routeBarFragment);
    trans.o(routeWaypointBarFragment);
    trans.o(routeWaypointListFragment);
    trans.g();
    manager.executePendingTransactions();
  }

  /**
   * Calculates at most one missing sub-route per call, using a new two-waypoint RoutePlan. On
   * success it calls itself again, so N missing sub-routes mean N sequential requests, and the
   * listener fires once, at the end: either on the first error or after everything has been
   * calculated and saved.
   */
  public final void calculateRoutes(final AddressSearcher.RouteResultListener listener) {

    final RoutePlan routePlan = new RoutePlan();
    final RouteOptions options = AddressSearcher.getRouteOptions(this);
    routePlan.setRouteOptions(options);

    // Added waypoints
    if (waypointListFragment == null) {
      if (listener != null)
        listener.onResult(this, null, RoutingError.NONE, null);
      return;
    }

    final RouteExpandableAdapter routeExpandableAdapter = waypointListFragment.adapter;
    // The adapter is not created yet; this retries every 500 ms until it is. The Handler is built
    // on the calling thread's Looper, so this branch needs a thread that has one.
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
    for (RouteItem routeItem : RouteRepository.routeList.getRoutes()) {
      if (routeItem.route == null) {
        // Add item as waypoint
        RouteWaypoint rw1 = new RouteWaypoint(routeItem.start.location.toGeoCoordinate());
        RouteWaypoint rw2 = new RouteWaypoint(routeItem.end.location.toGeoCoordinate());
        routePlan.addWaypoint(rw1);
        routePlan.addWaypoint(rw2);

        rw1.getOriginalPosition().getLatitude();
        rw2.getOriginalPosition().getLatitude();

        enableProgressBar(true);

        AddressSearcher.calculateRoute(this, routePlan, null, RoutingError.NONE, 0, new AddressSearcher.RouteResultListener() {
          @Override
          public void onProgress(int percentage) {
            updateProgress(100, percentage, null);
          }

          @Override
          public void onResult(Context context, List<RouteResult> routeResults, RoutingError error, AddressSearcher.RoutingMode routingMode) {
            // On success the first result is taken, so a NONE result must carry at least one
            // route. Duration is the travel time without traffic; when it is missing, the previous
            // duration stays.
            if (error == RoutingError.NONE) {
              // Render route
              routeItem.setRoute(routeResults.get(0).getRoute());
              routeItem.distance = routeResults.get(0).getRoute().getLength();
              RouteTta routeTta = routeResults.get(0).getRoute().getTtaExcludingTraffic(Route.WHOLE_ROUTE);
              if (routeTta != null)
                routeItem.duration = routeTta.getDuration();

              // Continue with the next sub route
              calculateRoutes(listener);
            } else {
              // HERE route error
              error.name();

              // Discard all routes
              for (RouteItem routeItemToReset : RouteRepository.routeList.getRoutes())
                routeItemToReset.reset();

              // Clear childs
              if (routeContainer != null)
                routeContainer.removeAllMapObjects();
              if (markerContainer != null)
                markerContainer.removeAllMapObjects();

              if (!AppUtils.isUiThread())
                AppUtils.postToUi(new Runnable() {
                  @Override
                  public void run() {
                    routeExpandableAdapter.notifyDataSetChanged();
                  }
                });
              else
                routeExpandableAdapter.notifyDataSetChanged();
              enableProgressBar(false);

              if (listener != null)
                listener.onResult(context, routeResults, error, routingMode);
            }
          }
        }, AddressSearcher.RoutingMode.NO, false);
        allRoutesCompleted = false;
        break;
      }
    }

    // Also reached when the list has fewer than two waypoints and therefore no sub-routes. The
    // list is saved as route 0 before it is redrawn.
    if (allRoutesCompleted) {
      loadSavedRoute(0, null, new RouteDbLoader.RouteLoadedCallback() {
        @Override
        public void onLoaded() {
          redrawRoutes(RouteActivity.this);
          if (!AppUtils.isUiThread())
            AppUtils.postToUi(new Runnable() {
              @Override
              public void run() {
                routeExpandableAdapter.notifyDataSetChanged();
              }
            });
          else
            routeExpandableAdapter.notifyDataSetChanged();

          enableProgressBar(false);

          if (listener != null)
            listener.onResult(RouteActivity.this, null, RoutingError.NONE, null);
        }
      });
    }
  }

  /**
   * clear also empties the waypoint list. Containers are created once, on first use, and added to
   * the map, so the first call needs hereMap.
   */
  public final void resetMapContainers(boolean clear) {
    if (clear) {
      for (WaypointItem lWaypointItem : RouteRepository.routeList.getWaypoints())
        lWaypointItem.setMarker(null);
      RouteRepository.routeList.clear();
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
      // A high z-index keeps the marker container above the route container.
      markerContainer.setZIndex(4001);
      hereMap.addMapObject(markerContainer);
    }
  }

  /**
   * Despite the name, this writes the in-memory list to the database as routeId; it does not read
   * anything. The callback runs immediately when nothing changed. When the list has changed but no
   * adapter exists yet, nothing is saved and the callback is never called; the same applies when
   * the fragment is missing.
   */
  public final void loadSavedRoute(int routeId, String routeName, final RouteDbLoader.RouteLoadedCallback onRouteLoaded) {
    // Leave on minimal app start with destroy app before activity created
    if (waypointListFragment == null)
      return;

    if (RouteRepository.routeList.isModified()) {
      if (waypointListFragment.adapter != null) {
        RouteRepository.routeList.state = 4;

        final RouteDbLoader routeDbLoader = new RouteDbLoader();
        // Existing rows for this id are deleted before the save, so the stored waypoints are
        // replaced, not merged.
        routeDbLoader.deleteRoute(routeId, false);
        routeDbLoader.saveRoute(routeId, onRouteLoaded);

        RouteCalculationSettings.store(routeId, routeName);
      }
    } else if (onRouteLoaded != null)
      // No changes necessary
      onRouteLoaded.onLoaded();
  }

  public final void scrollToListItem(final int listPos, int delayInMs, final int childPos, final boolean ignoreTapOnMove) {
    if (listPos == -1)
      return;
    final ExpandableListView elv = findViewById(R.id.list);
    if (elv != null)
      elv.postDelayed(new ListScrollTask(ignoreTapOnMove, elv, listPos, childPos), delayInMs);
  }

  /**
   * Waypoint index i sits at group i*2+1 of the expandable list. For example, index 2 gives group
   * 5. A waypoint that is not in the list gives -1*2+1 = -1, which scrollToListItem ignores and
   * callers read as not found.
   */
  public final int scrollToWaypoint(final WaypointItem wp, final boolean ignoreTapOnMove) {
    if (wp == null)
      return -1;

    // Group position of the waypoint in the list
    int listPos = RouteRepository.routeList.indexOf(wp) * 2 + 1;

    // Scrolls after a 1000 ms delay.
    scrollToListItem(listPos, 1000, -1, ignoreTapOnMove);
    return listPos;
  }

  @Override
  public final void fillMapCenter(PoiRecord poiRecord) {
    // Adapt to current map center
    PoiRecord lPoiRecord = poiRecord;
    lPoiRecord.latitude = hereMap.getCenter().getLatitude();
    lPoiRecord.longitude = hereMap.getCenter().getLongitude();
  }

  public final void showPoiInfo(PoiRecord poiRecord, boolean removeCurrentPoi) {
    FragmentManager manager = getSupportFragmentManager();
    RouteWaypointBarFragment routeWaypointBarFragment = (RouteWaypointBarFragment) manager.findFragmentById(R.id.fragment_searchbar);
    RouteBarFragment routeBarFragment = (RouteBarFragment) manager.findFragmentById(R.id.fragment_route_bar);
    PoiInfoFragmentPager poiInfoFragmentPager = (PoiInfoFragmentPager) manager.findFragmentById(R.id.fragment_poi_info);
    if (poiInfoFragmentPager == null)
      return;
    PoiInfoPanel poiInfoPanel = poiInfoFragmentPager.poiInfo;
    if (poiInfoPanel == null)
      return;

    RouteWaypointListFragment routeWaypointListFragment = (RouteWaypointListFragment) manager.findFragmentById(R.id.search_result_list_fragment);
    RouteListFragment routeListFragment = (RouteListFragment) manager.findFragmentById(R.id.route_result_list_fragment);
    if ((routeWaypointBarFragment != null) && (routeBarFragment != null) && (routeWaypointListFragment != null) && (routeListFragment != null)) {
      BackStackRecord trans = new BackStackRecord(manager);
      trans.l(routeWaypointBarFragment);
      trans.l(routeBarFragment);
      trans.l(routeWaypointListFragment);
      trans.l(routeListFragment);
      trans.o(poiInfoFragmentPager);
      trans.g();
      manager.executePendingTransactions();
    }

    if (poiRecord != null) {
      hereMap.setCenter(new GeoCoordinate(poiRecord.latitude, poiRecord.longitude), Map.Animation.LINEAR, -1.0d, -1.0f, -1.0f);

      // Keep current search result
      if (!removeCurrentPoi)
        poiInfoPanel.clearResult();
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
        handler.postDelayed(new PoiInfoShowTask(poiInfoPanel), 500);
      }
    }
  }

  /**
   * May be called from any thread; it re-posts to the UI thread. A null adapter falls back to the
   * waypoint fragment's adapter.
   */
  public final void refreshRouteList(RouteExpandableAdapter routeExpandableAdapterRef) {
    if (!AppUtils.isUiThread()) {
      AppUtils.postToUi(new Runnable() {
        public void run() {
          refreshRouteList(routeExpandableAdapterRef);
        }
      });
      return;
    }

    // Refresh currently displayed waypoint adapter
    RouteExpandableAdapter routeExpandableAdapter = routeExpandableAdapterRef;
    if (routeExpandableAdapterRef == null)
      routeExpandableAdapter = waypointListFragment.adapter;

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
  public final void onListRefresh() {
  }

  @Override
  public final void onContentChanged() {
    // Callback of content change, safe to ignore
  }

  @Override
  public final boolean isMapVisible() {
    return true;
  }

  @Override
  public final boolean isRouteEnabled() {
    return true;
  }

  @Override
  public final Map getMap() {
    return hereMap;
  }

  /**
   * Route 0 is the working route: calculateRoutes saves into it, reset deletes it, and the route
   * list refuses to delete it.
   */
  @Override
  public final void onEngineReady() {
    super.onEngineReady();

    if ((hereMap != null) && MapEngine.isInitialized()) {
      showRouteList();

      loadRoute(0, refreshCallback);
      if (SearchMenuActivity.hasPendingSearch()) {
        Object addStartGroup = RouteExpandableAdapter.addStartGroup;
      }
    } else
      pendingRouteRefresh = true;
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the result of this request code is handled, as voice input.
    if (requestCode == 47278) {
      if (getIntent() != null)
        getIntent().putExtra("showApp", true);
      PoibaseApp.voiceInputBlocked = false;

      if ((resultCode == RESULT_OK) && (data != null)) {
        // Keeps the pending insert position for the next activation.
        getIntent().putExtra("dontResetCurrentInsertingWaypoint", true);
        ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        String destination = matches.get(0);
        boolean showDestinationsSelection = false;
        TextNormalizer textNormalizer = new TextNormalizer();
        textNormalizer.mode = 6;
        destination = textNormalizer.normalize(destination);
        // A result matching one of the two phrases is not searched here. Any other text, including
        // a null normalisation, closes the open dialog and starts a voice search over all matches.
        if (destination == null) {
          showDestinationsSelection = false;
        } else if ((destination.compareToIgnoreCase(textNormalizer.normalize(PoibaseApp.getInstance().getString(R.string.last_destinations))) == 0) ||
            (destination.compareToIgnoreCase(textNormalizer.normalize(PoibaseApp.getInstance().getString(R.string.fillin_address))) == 0))
          showDestinationsSelection = true;
        if (!showDestinationsSelection) {
          // Close dialog before, we are called from
          Dialog activeDialog = AddressSearcher.activeDialog;
          if (activeDialog != null) {
            if (activeDialog.isShowing())
              AddressSearcher.activeDialog.dismiss();
            AddressSearcher.activeDialog = null;
          }

          AddressSearcher.voiceSearch(this, hereMap, liveSightOverlay, data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS), 0, null, 3, 3, 30000);
        }
      }
    }
  }

  @Override
  public final void onBackPressed() {
    Fragment poiInfoFragmentPager = (PoiInfoFragmentPager) getSupportFragmentManager().findFragmentById(R.id.fragment_poi_info);
    // A visible POI panel is closed through its close button instead of leaving the activity.
    if ((poiInfoFragmentPager != null) && (poiInfoFragmentPager.getView() != null) && poiInfoFragmentPager.isVisible() && (poiInfoFragmentPager.getView().getVisibility() == View.VISIBLE))
      ((Button) findViewById(R.id.map_close)).callOnClick();
    else
      super.onBackPressed();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Remove all fragments from the FragmentManager
    FragmentManager fragmentManager = getSupportFragmentManager();
    List<Fragment> fragmentList = fragmentManager.getFragments();
    if (fragmentList != null) {
      BackStackRecord transaction = new BackStackRecord(fragmentManager);
      for (Fragment frag : fragmentList) {
        transaction.j(frag);
        transaction.m(frag);
      }
      transaction.i();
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
    sortOrder = SortOrders.valuesOf(4)[getIntent().getIntExtra("sortorder", SortOrders.indexOf(sortOrder))];

    boolean changes = false;

    PoiInfoFragmentPager poiInfoFragmentPager = (PoiInfoFragmentPager) fragmentManager.findFragmentById(R.id.fragment_poi_info);
    BackStackRecord trans = null;
    if (poiInfoFragmentPager != null) {
      trans = new BackStackRecord(fragmentManager);
      trans.l(poiInfoFragmentPager);
      changes = true;
    }

    RouteListFragment routeListFragment = (RouteListFragment) fragmentManager.findFragmentById(R.id.route_result_list_fragment);
    if (routeListFragment != null) {
      if (!changes)
        trans = new BackStackRecord(fragmentManager);
      trans.l(routeListFragment);
    }

    if (changes) {
      trans.f();
      fragmentManager.executePendingTransactions();
    }

    // Set current position button
    ImageButton currentPositionButton = findViewById(R.id.move_cur_pos);
    currentPositionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Center to current position
        AppUtils.centerOnPosition(RouteActivity.this, hereMap, Map.Animation.LINEAR);

        // Get current route to scroll in list
        RouteItem currentRouteItem = getCurrentRouteItem(RouteActivity.this, false);
        // Scrolls, without delay, to the list group that holds the current route.
        if (currentRouteItem != null) {
          ExpandableListView elv = RouteActivity.this.findViewById(R.id.list);
          if (elv != null) {
            RouteExpandableAdapter lEA = (RouteExpandableAdapter) elv.getExpandableListAdapter();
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
            // Zoom changes in steps of 1 and stays within the map's min and max levels.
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

  @Override
  public void onFragmentViewCreated(View rootView) {

    // Initialize fragments
    waypointListFragment = (RouteWaypointListFragment) getSupportFragmentManager().findFragmentById(R.id.search_result_list_fragment);

    mapFragment = (AndroidXMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
    if (mapFragment != null) {
      mapFragment.init(PoibaseApp.getMapContext(this), new OnEngineInitListener() {
            @Override
            public void onEngineInitializationCompleted(Error error) {
              if (error == Error.NONE) {
                hereMap = mapFragment.getMap();
                // The adapter is attached only after the map exists, because list callbacks use
                // hereMap.
                waypointListFragment.listView.setAdapter(waypointListFragment.adapter);

                // Restrict map to truck features
                try {
                  // Fleet features are configured only in truck mode; the rest of setup continues
                  // when this is denied.
                  if (AppUtils.isTruckMode() && ((RouteProfile.getInstance().getValue().intValue() == 4) || (RouteProfile.getInstance().getValue().intValue() == 3))) {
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
                  } else if (AppUtils.isTruckMode() && (EnvironmentZonesClass.getInstance().getValue().intValue() == 4)) {
                    hereMap.setFleetFeaturesVisible(EnumSet.of(
                        Map.FleetFeature.ENVIRONMENTAL_ZONES,
                        Map.FleetFeature.CONGESTION_ZONES));
                  }
                } catch (AccessControlException e) {
                  e.printStackTrace();
                }

                // New controller with map
                markerController = new MarkerController(RouteActivity.this, hereMap);

                // Create liveSightOverlay
                liveSightOverlay = new LiveSightOverlay(RouteActivity.this, hereMap, markerController, false);
                liveSightOverlay.loadDelay = 5000;
                liveSightOverlay.selectionListener = new OverlaySelectionListener();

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
                        liveSightOverlay.loadPois(hereMap.getBoundingBox(), false);
                      }
                    }).start();
                  }
                });

                if (AppUtils.isTrafficSupported()) {
                  if (AppConfig.trafficVisible.isEnabled()) {
                    hereMap.setTrafficInfoVisible(true);
                    // Only high-severity traffic events are shown.
                    hereMap.getMapTrafficLayer().setDisplayFilter(TrafficEvent.Severity.HIGH);
                  } else {
                    hereMap.setTrafficInfoVisible(false);
                  }
                }

                PositioningManager.getInstance().start(PositioningManager.LocationMethod.GPS_NETWORK);
                if (mapFragment.getPositionIndicator() != null) {
                  mapFragment.getPositionIndicator().setVisible(true);
                  mapFragment.getPositionIndicator().setAccuracyIndicatorVisible(false);
                }

                Bitmap icon = AppUtils.createIconBitmap(16);
                new Image().setBitmap(icon);

                // Runs after the map is ready because it may redraw overlays on hereMap.
                restoreFragmentState();

                if (mapFragment.getMapGesture() != null) {
                  mapFragment.getMapGesture().addOnGestureListener(new MapGesture.OnGestureListener.OnGestureListenerAdapter() {
                    @Override
                    public boolean onMapObjectsSelected(List<ViewObject> viewObjects) {
                      // Handles only the first marker that qualifies and always consumes the tap.
                      WaypointItem waypointItem = null;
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
                            if ((RouteRepository.markerRegistry.findByMarker((MapMarker) viewObj, false) == null) && (((MapMarker) viewObj).getTitle() == null) && !(((MapMarker) viewObj).getTag() instanceof Integer) && !(((MapMarker) viewObj).getTag() instanceof WaypointItem))
                              continue;

                            // Directly act on selection
                            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            if (vibrator != null)
                              vibrator.vibrate(50);

                            MapMarker mapMarker = (MapMarker) viewObj;
                            MarkerHolder markerHolder = RouteRepository.markerRegistry.findByMarker(mapMarker, false);
                            // Lookup order: registry holder, then an Integer tag used as POI id,
                            // then a WaypointItem tag.
                            PoiRecord poiRecord = null;
                            if ((markerHolder == null) && (mapMarker.getTag() instanceof Integer))
                              poiRecord = RouteRepository.poiStore.getPoi((int) mapMarker.getTag());
                            else if (markerHolder != null)
                              poiRecord = markerHolder.getPoi();
                            else if (mapMarker.getTag() instanceof WaypointItem)
                              poiRecord = ((WaypointItem) mapMarker.getTag()).resolvePoi(null);

                            // The long-press marker offers four choices: start, waypoint,
                            // destination or cancel.
                            if ((liveSightOverlay.tempMarker != null) && (liveSightOverlay.tempMarker.get() != null) && (mapMarker == liveSightOverlay.tempMarker.get())) {
                              if (markerController != null)
                                markerController.select(mapMarker);

                              SearchStates.State searchState = AddressSearcher.searchState;
                              // Add current details view to waypoints
                              Vibrator v = (Vibrator) RouteActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                              if (v != null)
                                v.vibrate(50);

                              ArrayList<String> addTypes = new ArrayList<>(4);
                              addTypes.add(RouteActivity.this.getString(R.string.routeSelectAsStart));
                              addTypes.add(RouteActivity.this.getString(R.string.routeAddAsWaypoint));
                              addTypes.add(RouteActivity.this.getString(R.string.routeAddAsDest));
                              addTypes.add(RouteActivity.this.getString(R.string.str_docancel));
                              AlertDialog.Builder builder = new StyledAlertDialogBuilder(RouteActivity.this);
                              builder.setTitle(RouteActivity.this.getString(R.string.str_poilistadapter_actiondest)).setItems(addTypes.toArray(new String[0]), new WaypointChoiceListener(addTypes, RouteActivity.this, mapMarker));
                              // Create the AlertDialog
                              builder.create();
                              builder.show();
                            } else if (poiRecord != null) {
                              // Take existing waypoint from route
                              waypointItem = RouteRepository.routeList.findByPoiId(poiRecord.id);

                              // Scroll to known waypoint
                              int listPos = scrollToWaypoint(waypointItem, true);
                              // A POI that is not part of the route opens its info panel instead.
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

                      // Only one long-press marker exists at a time; the previous one is removed
                      // first.
                      if ((liveSightOverlay.tempMarker != null) && (liveSightOverlay.tempMarker.get() != null))
                        hereMap.removeMapObject(liveSightOverlay.tempMarker.get());
                      position = hereMap.pixelToGeo(pointF);

                      if (position != null) {
                        liveSightOverlay.tempMarker = new WeakReference<>(new MapMarker(position, new MapMarker().getIcon()));
                        String locationHelp = getString(R.string.destination_from_map);
                        // The title makes the selection handler accept this marker; the highest
                        // z-index keeps it on top.
                        liveSightOverlay.tempMarker.get().setTitle(locationHelp);
                        liveSightOverlay.tempMarker.get().setZIndex(Integer.MAX_VALUE);
                        liveSightOverlay.tempMarker.get().resetVisibleMask(true);
                        liveSightOverlay.tempMarker.get().setVisible(true);
                        hereMap.addMapObject(liveSightOverlay.tempMarker.get());
                        if (markerController != null)
                          markerController.select(liveSightOverlay.tempMarker.get());
                      } else
                        AppUtils.showErrorMessage(RouteActivity.this, getString(R.string.setposition_frommap_failed));

                      return true;
                    }
                  }, 1, false);
                }

                // Run a deferred route refresh
                if (pendingRouteRefresh) {
                  pendingRouteRefresh = false;
                  if (!AppUtils.isUiThread())
                    AppUtils.postToUi(new Runnable() {
                      public void run() {
                        loadRoute(0, refreshCallback);
                      }
                    });
                  else
                    loadRoute(0, refreshCallback);
                }

                // Only a service that is already bound gets the map-ready notice.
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
      expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
          if (groupPosition != -1) {
            Object listItem;
            RouteExpandableAdapter routeExpandableAdapter = waypointListFragment.adapter;

            // Fast exit on with item count
            if (routeExpandableAdapter.getGroupCount() <= groupPosition)
              return false;

            // Center map on the clicked waypoint
            listItem = routeExpandableAdapter.getGroup(groupPosition);
            if (listItem instanceof WaypointItem) {
              WaypointItem waypointItem = (WaypointItem) listItem;
              if (hereMap != null)
                hereMap.setCenter(waypointItem.location.toGeoCoordinate(), Map.Animation.LINEAR, 15.0d, -1.0f, -1.0f);
            }
          }

          // Returning false keeps the default expand and collapse behaviour.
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
          // Opening one group closes the previously expanded one.
          if ((expandedGroupIndex != -1) && (expandedGroupIndex != groupPosition))
            expandableListView.collapseGroup(expandedGroupIndex);
          expandedGroupIndex = groupPosition;
          Object listItem;
          RouteExpandableAdapter routeExpandableAdapter = waypointListFragment.adapter;

          // Fast exit on with item count
          if (routeExpandableAdapter.getGroupCount() <= groupPosition)
            return;

          listItem = routeExpandableAdapter.getGroup(groupPosition);
          if (listItem instanceof RouteItem) {
            // Set focus to route on expand
            RouteItem routeItem = (RouteItem) listItem;
            if (routeItem.route != null) {
              // Calculate areas on map
              GeoBoundingBox brWorld = routeItem.route.getBoundingBox();
              if (brWorld != null) {
                ViewRect r = new ViewRect(150, 150, hereMap.getWidth() - 300, hereMap.getHeight() - 300);
                hereMap.zoomTo(brWorld, r, Map.Animation.LINEAR, -1.0f);
              }
            }
          } else if (listItem.equals(RouteExpandableAdapter.addDestinationGroup)) {

            // Add a destination waypoint at the map center
            LatLonPair latLon = new LatLonPair(hereMap.getCenter());
            // The new destination is appended at the map centre; the start group inserts at index
            // 0.
            routeExpandableAdapter.insertItem(RouteRepository.routeList.size(), latLon, true, true, null);
            RouteActivity.showSelectWaypointHelp();
          } else if (listItem.equals(RouteExpandableAdapter.addStartGroup)) {

            // Add a start waypoint at the map center
            LatLonPair latLon = new LatLonPair(hereMap.getCenter());
            routeExpandableAdapter.insertItem(0, latLon, true, true, null);
            RouteActivity.showSelectWaypointHelp();
          } else if (listItem instanceof WaypointItem) {
            // Show details for waypoint without id
            WaypointItem waypointItem = (WaypointItem) listItem;
            // Only waypoints with id -1 open the POI details.
            boolean idOnly = waypointItem.id == -1;
            if (idOnly) {
              // Show details for POI
              PoiRecord poiRecord = waypointItem.resolvePoi(liveSightOverlay);
              showPoiInfo(poiRecord, false);
            }
          }
        }
      });
    }

    // Set button onclick handler
    Button addLocationToRoute = (Button) rootView.findViewById(R.id.addLocationToRouteOrStart);
    addLocationToRoute.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (AddressSearcher.getActiveNavigator() != null) {
          AddressSearcher.confirmExit(null, new MessageDialog.ConfirmCallback() {
            @Override
            public void onConfirmed(Boolean checked) {
              loadRoute(0, null);
              updateButtons(RouteActivity.this);
            }

            @Override
            public void onDeclined(Boolean checked) {

            }
          });
        } else {
          if (RouteRepository.routeList.size() < 2) {
            AppUtils.showMessage(getString(R.string.routeSelectForActivateFirst));
          } else {
            // Add current position as start waypoint if within 1km
            RouteItem currentRoute = getCurrentRouteItem(RouteActivity.this, true);
            if (currentRoute == null) {
              WaypointItem existingWaypoint = RouteRepository.routeList.get(0);
              // The first waypoint's location must hold a Location. Within 1000 m the current
              // position becomes the start without asking.
              float distance = ((Location) existingWaypoint.location.location).distanceTo(PoiwarnerService.getLastLocation());
              if (distance < 1000.0f) {
                addCurrentPositionWaypoint();

                // Update route
                addRouteCalcTask(RouteActivity.this);
              } else {
                // Ask whether current position becomes start or waypoint
                MessageDialog messageDialog = new MessageDialog(RouteActivity.this, RouteActivity.this.getString(R.string.routeSelectCurrentAsStartOrWaypoint), 2);
                messageDialog.positiveText = RouteActivity.this.getString(R.string.routeSelectAsStart);
                messageDialog.negativeText = RouteActivity.this.getString(R.string.routeSelectAsWaypoint);
                messageDialog.callback = new MessageDialog.ConfirmCallback() {
                  @Override
                  public void onDeclined(Boolean checked) {
                    // Current route, current position added as intermediate waypoint
                    RouteItem selectedRoute = getCurrentRouteItem(RouteActivity.this, false);
                    if (selectedRoute != null) {
                      PoiRecord poiRecord = new PoiRecord();
                      poiRecord.longitude = PoiwarnerService.getLastLocation().getLongitude();
                      poiRecord.latitude = PoiwarnerService.getLastLocation().getLatitude();
                      poiRecord.name = RouteActivity.this.getString(R.string.str_searchactivity_curpos);
                      insertWaypointAfter(poiRecord, selectedRoute, true, 2);
                      addRouteCalcTask(RouteActivity.this);
                    }
                  }

                  @Override
                  public void onConfirmed(Boolean checked) {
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
          WaypointItem deleteWaypoint = RouteController.getNextWaypoint();
          if (deleteWaypoint != null) {
            removeWaypoint(deleteWaypoint.resolvePoi(liveSightOverlay), deleteWaypoint);
            updateButtons(RouteActivity.this);
          }
        }
      });
    }
  }

  @Override
  public final void onNewIntent(Intent intent) {
    // Fill in the new intent
    super.onNewIntent(intent);
    setIntent(intent);
  }

  @Override
  public final void onPause() {
    // Important pausing of positioning
    if (MapEngine.isInitialized())
      PositioningManager.getInstance().stop();

    // Update route to current position
    if (!launchingCockpit && (RouteRepository.routeList.size() >= 2) && (AddressSearcher.getActiveNavigator() != null)) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          RouteItem routeItem = RouteController.findActiveRoute(!RouteController.isRouteStale());
          if (routeItem != null)
            finishRouteUpdate(RouteActivity.this, routeItem, true);
          else
            RouteController.calculateActiveRoute(RouteActivity.this, new RouteController.RouteCallback() {
              @Override
              public void onRouteReady(RouteItem route, List<RouteResult> result) {
                finishRouteUpdate(RouteActivity.this, route, true);
              }
            });
        }
      }).start();
    } else {
      new Thread(new Runnable() {
        @Override
        public void run() {
          // With no route to apply, this only refreshes the markers.
          finishRouteUpdate(RouteActivity.this, null, false);
        }
      }).start();
    }

    // Reset for next switch to RouteActivity
    launchingCockpit = false;

    super.onPause();
  }

  @Override
  public final void onResume() {
    super.onResume();

    launchingCockpit = false;

    // A group left expanded is collapsed on return.
    if (expandedGroupIndex != -1) {
      ExpandableListView expandableListView = findViewById(R.id.list);
      if (expandableListView != null) {
        expandableListView.collapseGroup(expandedGroupIndex);
        expandedGroupIndex = -1;
      }
    }

    // Refresh marker controller
    if (hereMap != null)
      markerController = new MarkerController(RouteActivity.this, hereMap);

    if (liveSightOverlay != null)
      liveSightOverlay.refresh();

    // liveSightOverlay is still null until the map has initialised.
    PoibaseApp.getInstance().poiLoader.setOverlay(liveSightOverlay);

    ServiceHelper.refreshState();

    if ((hereMap == null) || !MapEngine.isInitialized()) {
      Dialog dlgTmp = AddressSearcher.activeDialog;
      if (dlgTmp != null)
        dlgTmp.isShowing();
    }

    Button refuel = findViewById(R.id.petrol_small_btn);
    if (refuel != null)
      refuel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Refuel before starting route
          if (RouteRepository.routeList.size() < 2) {
            AppUtils.showMessage(getString(R.string.routeSelectForActivateFirst));
          } else {
            showRefuelOptions(null, liveSightOverlay, (ConnectionState.getMode() != 0) && (ConnectionState.getMode() != 4));
          }
        }
      });
  }

  @Override
  public void onRouteBarFragmentViewCreated(View rootView) {
    final View rootActivityView = rootView;

    // Interface the slide bar dragging between map and list
    ((FrameLayout) rootActivityView.findViewById(R.id.map_reduce_button)).setOnTouchListener(new MapReduceTouchListener(this));

    Button backButton = rootView.findViewById(R.id.back_button);
    if (backButton != null)
      backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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
          // -1 means no selection; route 0 is the working route and is refused.
          if (routeListFragment.selectedGroup == -1) {
            AppUtils.showMessage(getString(R.string.routeSelectForDeleteFirst));
          } else if (routeListFragment.selectedGroup == 0) {
            // Route 0 may not be deleted
            AppUtils.showMessage(getString(R.string.routeDeleteErrFirstPos));
          } else {
            MessageDialog messageDialog = new MessageDialog(RouteActivity.this, getString(R.string.routeDeleteConfirm), 2);
            messageDialog.positiveText = RouteActivity.this.getString(R.string.search_delete_route);
            messageDialog.negativeText = RouteActivity.this.getString(R.string.str_docancel);
            messageDialog.callback = new MessageDialog.ConfirmCallback() {
              @Override
              public void onDeclined(Boolean checked) {

              }

              @Override
              public void onConfirmed(Boolean checked) {
                // Delete the route in the database and remove it from the list
                RouteGroup routeGroup = (RouteGroup) routeListFragment.adapter.getGroup(routeListFragment.selectedGroup);

                RouteDbLoader routeDbLoader = new RouteDbLoader();
                routeDbLoader.deleteRoute(routeGroup.routeId, true);

                routeListFragment.adapter.groups.remove(routeGroup);
                // Reset selection
                routeListFragment.selectedGroup = -1;
                routeListFragment.adapter.notifyDataSetChanged();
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
          routeListFragment.adapter.sort();
          routeListFragment.adapter.notifyDataSetChanged();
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
          if (routeListFragment.selectedGroup == -1) {
            AppUtils.showMessage(getString(R.string.routeSelectForLoadFirst));
          } else {
            RouteGroup routeGroup = (RouteGroup) routeListFragment.adapter.getGroup(routeListFragment.selectedGroup);
            expandedGroupIndex = -1;
            showRouteList();
            loadRoute(routeGroup.routeId, new RouteCompletionCallback() {
              @Override
              public void onComplete() {
                // After loading, routes are reset and the list is saved as route 0 if it counts as
                // modified. selectedRoute is set before the load completes.
                RouteRepository.routeList.resetRoutes();
                loadSavedRoute(0, null, null);
              }
            });
            selectedRoute = routeGroup;
          }
        }
      });
    }
  }

  @Override
  public void onRouteWaypointBarFragmentViewCreated(View routeWaypointBarFragmentRootView) {
    final View rootActivityView = routeWaypointBarFragmentRootView;
    // Interface the slide bar dragging between map and list
    ((FrameLayout) rootActivityView.findViewById(R.id.map_reduce_button)).setOnTouchListener(new MapReduceTouchListener(this));

    Button backButton = rootActivityView.findViewById(R.id.back_button);
    if (backButton != null) {
      View parent = (View) backButton.getParent();
      // Posted so it runs after the parent has been laid out and sizes are known.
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
    int routeCount = new RouteCalculationSettings.IterateRoutes().count();
    // Shown only when more than one route is stored.
    if (routeCount > 1)
      open.setVisibility(View.VISIBLE);
    else
      open.setVisibility(View.GONE);
    open.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Loading is blocked during navigation.
        if (AddressSearcher.getActiveNavigator() != null) {
          AppUtils.showErrorMessage(RouteActivity.this, RouteActivity.this.getString(R.string.routeLoadFirstExitNavi));
        } else {
          expandedGroupIndex = -1;
          if ((waypointListFragment != null) && (waypointListFragment.adapter != null))
            RouteController.collapseAll();
          // The working route is saved first; panels switch on the UI thread once that is done.
          loadSavedRoute(0, null, new RouteDbLoader.RouteLoadedCallback() {
            @Override
            public void onLoaded() {
              AppUtils.postToUi(new Runnable() {
                @Override
                public void run() {
                  RouteWaypointBarFragment routeWaypointBarFragment = (RouteWaypointBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_searchbar);
                  RouteBarFragment routeBarFragment = (RouteBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_route_bar);
                  FragmentManager manager = getSupportFragmentManager();
                  PoiInfoFragmentPager poiInfoFragmentPager = (PoiInfoFragmentPager) manager.findFragmentById(R.id.fragment_poi_info);
                  RouteListFragment routeListFragment = (RouteListFragment) manager.findFragmentById(R.id.route_result_list_fragment);
                  RouteWaypointListFragment routeWaypointListFragment = (RouteWaypointListFragment) manager.findFragmentById(R.id.search_result_list_fragment);
                  if ((routeListFragment != null) && (routeBarFragment != null) && (routeWaypointBarFragment != null) && (poiInfoFragmentPager != null) && (routeWaypointListFragment != null)) {
                    routeListFragment.selectedGroup = -1;
                    int groupCount = routeListFragment.adapter.getGroupCount();
                    for (int i = 0; i < groupCount; i++)
                      routeListFragment.listView.collapseGroup(i);

                    // Restore initial selection
                    RouteController.restoreSelection(routeListFragment.initialSelection);

                    BackStackRecord trans = new BackStackRecord(manager);
                    trans.o(routeListFragment);
                    trans.o(routeBarFragment);
                    trans.l(routeWaypointBarFragment);
                    trans.l(poiInfoFragmentPager);
                    trans.l(routeWaypointListFragment);
                    trans.g();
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
        if (AddressSearcher.getActiveNavigator() != null)
          message = getString(R.string.routeResetAndNaviResetSure);
        MessageDialog messageDialog = new MessageDialog(RouteActivity.this, message, 2);
        messageDialog.callback = new MessageDialog.ConfirmCallback() {
          @Override
          public void onDeclined(Boolean checked) {

          }

          @Override
          public void onConfirmed(Boolean checked) {
            // Navigation stops before route 0 is deleted and reloaded empty.
            if (AddressSearcher.getActiveNavigator() != null)
              AddressSearcher.stopNavigation(RouteActivity.this, true, false, false, null);

            // Delete the current route and reload
            RouteDbLoader routeDbLoader = new RouteDbLoader();
            routeDbLoader.deleteRoute(0, true);
            loadRoute(0, null);
          }
        };
        messageDialog.show();
      }
    });

    Button changeFilter = rootActivityView.findViewById(R.id.changeFilter);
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

  @Override
  public final void onStart() {
    super.onStart();

    // Bind to PoiwarnerService
    Intent intent = new Intent(this, PoiwarnerService.class);
    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);

    PoibaseApp.getInstance().onActivityStart();
  }

  @Override
  public final void onStop() {
    super.onStop();

    // Detach from the bound service
    if (serviceBound) {
      synchronized (PoiwarnerService.LOCK) {
        if (poiwarnerService.removeConnection(serviceConnection)) {
          PoiwarnerService service = poiwarnerService.getService();
          service.boundActivity = null;
          service.navigationListener = null;
          service.positionListener = null;
        }
      }

      serviceBound = false;
      poiwarnerService = null;
    }

    // Always unbind connection
    if (serviceConnection != null)
      unbindService(serviceConnection);
  }

  @Override
  public final void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    ExpandableListView expandableListView = findViewById(R.id.list);
    if (expandableListView == null)
      return;
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    int widthPixels = displayMetrics.widthPixels;
    // The group indicator sits between 49 dp and 16 dp from the right edge. For example, 1080 px
    // at density 3 gives x 933..1032.
    expandableListView.setIndicatorBoundsRelative(widthPixels - dpToPx(49.0f), widthPixels - dpToPx(16.0f));
  }

  public final int dpToPx(float dp) {
    // Rounds half up: 49 dp at density 2.625 gives 128.625 + 0.5, which truncates to 129.
    return (int) (dp * (getResources().getDisplayMetrics()).density + 0.5f);
  }

  @Override
  public final void onSlide(float ratio) {
    View zoomIn = findViewById(R.id.zoom_in);
    View zoomOut = findViewById(R.id.zoom_out);
    // Above half the screen for the list, the zoom buttons are hidden. A ratio of 0.7 gives the
    // list weight 0.7 and the map 0.3.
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
      AppUtils.applyLandscapeWeight(mapResultListFrame, slideOffset);
      AppUtils.applyLandscapeWeight(mapFrame, 1.0f - slideOffset);
    } else {
      // View is in portrait mode
      AppUtils.applyPortraitWeight(mapResultListFrame, slideOffset);
      AppUtils.applyPortraitWeight(mapFrame, 1.0f - slideOffset);
    }
  }

  @Override
  public final void onPoiSelected(PoiRecord poiRecord) {
    RouteWaypointListFragment lWaypointListFragment = waypointListFragment;
    int poiId = poiRecord.id;
    RouteExpandableAdapter routeExpandableAdapter = lWaypointListFragment.adapter;
    if (routeExpandableAdapter != null) {
      WaypointItem waypointItem = null;
      // Get current pending insert waypoint
      RouteExpandableAdapter.PendingInsert pi = RouteExpandableAdapter.pendingInsert;
      RouteExpandableAdapter.pendingInsert = null;
      if (pi == null)
        waypointItem = RouteRepository.routeList.findByPoiId(poiId);
      else {
        waypointItem = new WaypointItem(new LatLonPair(poiRecord.getGeoCoordinate()));
        waypointItem.id = RouteRepository.poiStore.nextId();
      }

      int totalDistance;
      if (waypointItem != null) {
        totalDistance = 0;
        for (RouteItem routeItem : RouteRepository.routeList.getRoutes()) {
          if (routeItem.route != null)
            totalDistance += routeItem.distance;
        }

        final WaypointItem selected = waypointItem;
        final int initialTotalDistance = totalDistance;

        RouteList lRouteList = RouteRepository.routeList;
        lRouteList.resetRoutes();
        selected.setLocation(new LatLonPair(poiRecord.getGeoCoordinate()));

        // For non-orphan POIs the waypoint takes the POI id, and the map label is updated when the
        // name changed; orphans keep only their description.
        if (!RouteController.isOrphan(poiRecord.getOrigin())) {
          // POI name change
          if (!selected.getLabel().equals(poiRecord.getDisplayName())) {
            MarkerHolder markerHolder = RouteRepository.markerRegistry.findById(null, selected.id);

            // Update visible text on map
            if (markerHolder != null) {
              ((MapLabeledMarker) markerHolder.marker).setLabelText("ger", poiRecord.getDisplayName());
              ((MapLabeledMarker) markerHolder.marker).setLabelText("eng", poiRecord.getDisplayName());
            }
          }

          selected.description = "";
          selected.poiId = poiRecord.id;
        } else
          // Orphan poi, keep its description only
          selected.description = poiRecord.description;
        selected.name = poiRecord.getDisplayName();

        // Inserted as selected waypoint
        if ((RouteRepository.routeList.indexOf(selected) == -1) && (pi != null))
          RouteRepository.routeList.insert(pi.position, selected);

        routeExpandableAdapter.rebuild();
        routeExpandableAdapter.notifyDataSetChanged();

        // Update route
        calculateRoutes(new AddressSearcher.RouteResultListener() {
          @Override
          public void onResult(Context context, List<RouteResult> list, RoutingError routingError, AddressSearcher.RoutingMode routingMode) {
            int totalDistance = 0;
            for (RouteItem routeItem : RouteRepository.routeList.getRoutes()) {
              if (routeItem.route != null)
                totalDistance += routeItem.distance;
            }

            // Route length changed?
            if (totalDistance != initialTotalDistance) {
              RouteList routeList = RouteRepository.routeList;
              WaypointItem waypointItem = routeList.get(routeList.size() - 1);

              // Scroll to known waypoint
              scrollToWaypoint(selected, true);
            }
          }

          @Override
          public void onProgress(int percentage) {
            updateProgress(100, percentage, null);
          }
        });
      }
    }
  }

  public final void addWaypointAt(int mode, GeoCoordinate gpsLocation) {
    if ((waypointListFragment == null) || (waypointListFragment.adapter == null))
      return;

    PoiRecord poiRecord = new PoiRecord();
    poiRecord.longitude = gpsLocation.getLongitude();
    poiRecord.latitude = gpsLocation.getLatitude();
    poiRecord.name = getString(R.string.waypoint);

    // Mode 0 inserts at the start, 1 after the route nearest the point, 2 at the end; any other
    // mode only recalculates.
    if (mode == 0)
      insertWaypoint(poiRecord, 0, false, 1);
    else if (mode == 1) {
      Location gpsLocation1 = new Location("herePos");
      gpsLocation1.setLatitude(gpsLocation.getLatitude());
      gpsLocation1.setLongitude(gpsLocation.getLongitude());
      RouteItem currentRoute;
      if ((waypointListFragment != null) && (waypointListFragment.adapter != null))
        currentRoute = RouteController.findRouteNear(gpsLocation1, false, false);
      else
        currentRoute = null;
      if (currentRoute != null)
        insertWaypointAfter(poiRecord, currentRoute, false, 1);
    } else if (mode == 2)
      insertWaypoint(poiRecord, RouteRepository.routeList.size(), false, 1);

    // Update route
    calculateRoutes(null);
  }

  public static void addRouteCalcTask(RouteActivity routeActivity) {
    routeActivity.calculateRoutes(new RouteCalcFinishedListener(routeActivity));
  }

  /**
   * Goes straight to the base class, so the POI panel check in onBackPressed is bypassed.
   */
  public static void navigateBack(RouteActivity routeActivity) {
    routeActivity.superOnBackPressed();
  }

  private void superOnBackPressed() {
    super.onBackPressed();
  }

  /**
   * Called once when a route operation finishes.
   */
  public interface RouteCompletionCallback {
    void onComplete();
  }
}
