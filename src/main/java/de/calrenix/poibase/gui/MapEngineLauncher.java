/*
 * Brings up the map for CockpitActivity in stages: run posts an init task to the UI thread, that
 * task initializes the activity's map fragment, and the listener called on completion configures
 * the map and wires up everything else. Each nested class keeps a reference to the one that
 * created it, so code reaches the activity through chains of outer fields, and all of them read
 * and write shared activity fields such as map, mapState, markerImage and overlayController. The
 * completion listener assigns map and mapState before it registers the mode, transform and gesture
 * listeners, because those handlers read both. After setup, finished map transforms reload tiles
 * on a new thread, taps and pans cycle the map mode or restart a delayed task, long presses place
 * a destination marker, and selected objects open POI details or show traffic text.
 */
package de.calrenix.poibase.gui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.location.Location;
import android.os.Vibrator;
import android.widget.Toast;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapGesture;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapProxyObject;
import com.here.android.mpa.mapping.MapState;
import com.here.android.mpa.mapping.TrafficEvent;
import com.here.android.mpa.mapping.TrafficEventObject;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.settings.values.pois.TruckBlockingsVisible;
import de.calrenix.poibase.settings.values.routing.EnvironmentZonesClass;
import de.calrenix.poibase.settings.values.routing.RouteProfile;

import graphics.ColorUtils;
import iconcache.IconCaches;
import iconcache.MarkerCache;
import app.markers.MarkerGroup;
import petrol.routing.PetrolRouteSelector;
import app.poi.data.CampingPoi;
import prefs.PreferencesHelper;
import app.routing.AppUtils;
import app.routing.ChoiceDialogBuilder;
import app.routing.InfoBubble;
import app.routing.LastDestinationDb;
import app.routing.MapHelper;
import app.routing.RouteManager;
import app.routing.RouteManager2;

import java.security.AccessControlException;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

/**
 * Entry point that does no map work itself; it only hands the init step to the activity's UI
 * thread.
 */
public final class MapEngineLauncher implements Runnable {
    public final CockpitActivity activity;

    public MapEngineLauncher(CockpitActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Posting with runOnUiThread lets run be called from any thread while fragment init still
        // happens on the UI thread.
        final MapEngineInitTask mapEngineInitTask = new MapEngineInitTask(this);
        this.activity.runOnUiThread(mapEngineInitTask);
    }

    /**
     * Starts engine setup of the activity's map fragment with a context from
     * PoibaseApp.createMapContext; the outcome arrives through MapEngineInitListener.
     */
    public static final class MapEngineInitTask implements Runnable {
        public final MapEngineLauncher outer;

        public MapEngineInitTask(MapEngineLauncher mapEngineLauncher) {
            this.outer = mapEngineLauncher;
        }

        @Override
        public final void run() {
            this.outer.activity.mapFragment.init(PoibaseApp.createMapContext(outer.activity),
                    new MapEngineInitListener(this));

        }


    }

    /**
     * Receives the engine result and performs the whole map setup; the nested listeners registered
     * here all keep this object and reach the activity through outer.outer.activity.
     */
    public static final class MapEngineInitListener implements OnEngineInitListener {
        public final MapEngineInitTask outer;

        public MapEngineInitListener(MapEngineInitTask mapEngineInitTask) {
            super();
            this.outer = mapEngineInitTask;
        }

        @Override
        public final void onEngineInitializationCompleted(final OnEngineInitListener.Error error) {

            // onEngineReady is called before the error check, so the app is notified even when
            // initialization failed.
            PoibaseApp.getInstance().onEngineReady();

            if (error == Error.NONE) {
                // getMap can still give null after a successful init; then every step below is
                // skipped and no listener is registered.
                this.outer.outer.activity.map = this.outer.outer.activity.mapFragment.getMap();

                if (this.outer.outer.activity.map != null) {
                    try {
                        // Fleet layers are changed only with a purchase: route profile 3 or 4
                        // takes the inner branch, otherwise environment zones class 4 shows
                        // environmental and congestion zones, and in any other case the fleet
                        // features stay as they are.
                        if (AppUtils.hasPurchase() && (RouteProfile.getInstance().getValue() == 4 || RouteProfile.getInstance().getValue() == 3)) {
                            // Truck blocking value 0 or 1 adds truck restrictions to the two zone
                            // layers; any other value shows only environmental and congestion
                            // zones.
                            if (TruckBlockingsVisible.getInstance().getValue() == 0 || TruckBlockingsVisible.getInstance().getValue() == 1) {
                                final EnumSet<Map.FleetFeature> fleetTemp = EnumSet.of(Map.FleetFeature.TRUCK_RESTRICTIONS, Map.FleetFeature.ENVIRONMENTAL_ZONES, Map.FleetFeature.CONGESTION_ZONES);
                                this.outer.outer.activity.map.setFleetFeaturesVisible(fleetTemp);
                            } else {
                                final EnumSet<Map.FleetFeature> fleetTemp = EnumSet.of(Map.FleetFeature.ENVIRONMENTAL_ZONES, Map.FleetFeature.CONGESTION_ZONES);
                                this.outer.outer.activity.map.setFleetFeaturesVisible(fleetTemp);
                            }
                        } else if (AppUtils.hasPurchase() && EnvironmentZonesClass.getInstance().getValue() == 4) {
                            final var fleetTemp = EnumSet.of(Map.FleetFeature.ENVIRONMENTAL_ZONES, Map.FleetFeature.CONGESTION_ZONES);
                            this.outer.outer.activity.map.setFleetFeaturesVisible(fleetTemp);
                        }
                    } catch (final AccessControlException ex) {
                        ex.printStackTrace();
                    }
                    ((MapScaleView) outer.outer.activity.findViewById(R.id.map_scale_view)).setMap(this.outer.outer.activity.map);
                    // The InfoBubble is created here because the MapPoiController below and the
                    // long-press handler are both given it as their overlay.
                    this.outer.outer.activity.overlayController = new InfoBubble(this.outer.outer.activity.map, this.outer.outer.activity);

                    // Traffic display is only touched with pro access; the showTraffic flag then
                    // turns traffic on with the display filter set to TrafficEvent.Severity.HIGH,
                    // or turns it off.
                    if (AppUtils.hasProAccess()) {
                        if (AppSettings.showTraffic.isFlagSet()) {
                            this.outer.outer.activity.map.setTrafficInfoVisible(true);
                            this.outer.outer.activity.map.getMapTrafficLayer()
                                    .setDisplayFilter(TrafficEvent.Severity.HIGH);
                        } else {
                            this.outer.outer.activity.map.setTrafficInfoVisible(false);
                        }
                    }

                    // zoneContainer is reset to null each time engine setup completes.
                    this.outer.outer.activity.zoneContainer = null;
                    // Scheme 4 lets AppUtils.updateMapScheme pick the scheme from the service's
                    // last location, which needs a bound binder and a known location; schemes 1
                    // and 2 call MapHelper.normalScheme with false and true; any other value keeps
                    // the map's current scheme.
                    if (AppSettings.mapScheme == 4) {
                        if (this.outer.outer.activity.poiwarnerBinder != null) {
                            var loc = PoiwarnerService.ServiceBinder.getLastLocation();
                            if (loc != null) {
                                if (AppUtils.updateMapScheme(this.outer.outer.activity.map, loc.getLatitude(), loc.getLongitude(), 0L)) {
                                    // The time is recorded only when updateMapScheme returns true,
                                    // using AppUtils.timeOrDefault with 0 as the fallback.
                                    this.outer.outer.activity.lastUpdateTime = AppUtils.timeOrDefault(new Date(), 0L);
                                }
                            }

                        }
                    } else if (AppSettings.mapScheme == 1) {
                        this.outer.outer.activity.map.setMapScheme(MapHelper.normalScheme(this.outer.outer.activity.map, false));
                    } else if (AppSettings.mapScheme == 2) {
                        this.outer.outer.activity.map.setMapScheme(MapHelper.normalScheme(this.outer.outer.activity.map, true));
                    }


                    // Both decoded marker bitmaps are kept on the activity so a later mode change
                    // can rotate whichever one flatMode selects into this same Image.
                    this.outer.outer.activity.markerImage = new Image();



                    this.outer.outer.activity.markerBitmap = BitmapFactory.decodeResource(
                            this.outer.outer.activity.getResources(), R.drawable.ic_marker);
                    this.outer.outer.activity.markerBitmap3d = BitmapFactory.decodeResource(
                            this.outer.outer.activity.getResources(), R.drawable.ic_marker_3d);

                    // Non-flat mode uses the 3D bitmap, matching the 73 degree tilt applied to the
                    // camera elsewhere; flat mode uses the plain one.
                    if (!this.outer.outer.activity.flatMode) {
                        this.outer.outer.activity.markerImage.setBitmap(this.outer.outer.activity.markerBitmap3d);
                    } else {
                        this.outer.outer.activity.markerImage.setBitmap(this.outer.outer.activity.markerBitmap);
                    }

                    // updatePositionMarker runs only after markerImage already holds a bitmap.
                    this.outer.outer.activity.updatePositionMarker();
                    // The controller becomes the activity's mapState; the mode, transform, tap and
                    // pan handlers below all read it, so it has to exist before they are
                    // registered.
                    this.outer.outer.activity.mapState = new MapPoiController(this.outer.outer.activity, this.outer.outer.activity.map, this.outer.outer.activity.overlayController, true);

                    RouteManager2.INSTANCE.updateAllGroups();

                    // layerId 5000 and the mode listener are set on the controller after
                    // construction and before the gesture listener is added.
                    this.outer.outer.activity.mapState.layerId = 5000;
                    this.outer.outer.activity.mapState.modeListener = new CockpitModeListener(this);
                    this.outer.outer.activity.map.addTransformListener(new MapTransformListener(this));
                    // getMapGesture may return null, and then no gesture handling is registered at
                    // all; otherwise the listener is added with priority 1000 and false as the
                    // last argument.
                    if (this.outer.outer.activity.mapFragment.getMapGesture() != null) {
                        this.outer.outer.activity.mapFragment.getMapGesture()
                                .addOnGestureListener(new CockpitGestureListener(this), 1000, false);
                    }


                    // The start position comes from the service's last location when the binder is
                    // set, then from AppUtils.getLastLocation, and last from the map's current
                    // center; for example, no binder but a stored location centers on that stored
                    // location.
                    GeoCoordinate lastCoord = null;
                    Location lastLoc = null;
                    if (this.outer.outer.activity.poiwarnerBinder != null) {
                        lastLoc = PoiwarnerService.ServiceBinder.getLastLocation();
                    }

                    if (lastLoc == null) {
                        lastLoc = AppUtils.getLastLocation();
                    }
                    if (lastLoc != null) {
                        lastCoord = new GeoCoordinate(lastLoc.getLatitude(), lastLoc.getLongitude());
                    } else {
                        if (this.outer.outer.activity.map != null) {
                            lastCoord = this.outer.outer.activity.map.getCenter();
                        }
                    }
                    if (lastCoord != null) {
                        // The camera jumps without animation to zoom 15 with orientation 0; tilt
                        // is 0 in flat mode and 73 otherwise.
                        this.outer.outer.activity.map.setCenter(lastCoord, Map.Animation.NONE, 15.0d, 0f, this.outer.outer.activity.flatMode ? 0f : 73.0f);
                    }

                    // Tiles for the visible bounding box are loaded right away, without waiting
                    // for the first transform to end.
                    if (this.outer.outer.activity.map != null) {
                        this.outer.outer.activity.mapState.loadTiles(this.outer.outer.activity.map.getBoundingBox());
                    }

                    // Restoring the saved cockpit mode and updating the route are handed to
                    // runOnUiThread, so they run on the UI thread whichever thread delivers this
                    // callback.
                    this.outer.outer.activity.runOnUiThread(new CockpitModeApplier(this));
                    // The activity receives the same coordinate that was used to center the
                    // camera.
                    this.outer.outer.activity.setPositionCoordinate(lastCoord);
                    if (this.outer.outer.activity.poiwarnerBinder != null) {
                        // Positioning is started with false only when the bound service's
                        // positioningState equals 1.
                        if (this.outer.outer.activity.poiwarnerBinder.service.positioningState == 1) {
                            this.outer.outer.activity.poiwarnerBinder.service.startPositioning(false);
                        }
                    }

                    // When RouteManager holds a petrol selector, its onSearchStarted is called
                    // with the activity once the map is set up.
                    PetrolRouteSelector petrolSelector = RouteManager.petrolSelector;
                    if (petrolSelector != null) {
                        petrolSelector.onSearchStarted(outer.outer.activity);
                    }

                }
            } else {
                // On failure only a message is printed; the activity's map stays unset and none of
                // the listeners are registered.
                error.name();
                System.out.println("ERROR: Cannot initialize Map Fragment");
            }
        }

    }

    /**
     * Called by mapState when the map mode changes: it saves the mode, applies the matching camera
     * mode, resets the marker to heading 0 and recenters or reorients the map.
     */
    public static final class CockpitModeListener implements MapPoiController.MapModeListener {
        public final MapEngineInitListener outer;

                public CockpitModeListener(MapEngineInitListener mapEngineInitListener) {
                    super();
                    this.outer = mapEngineInitListener;
                }

                @Override
                public final void onMapModeChanged(final MapPoiController.MapMode mode) {
                    mode.name();
                    boolean manualMode = this.outer.outer.outer.activity.mapState.manualMode;
                    boolean dialogShown = PoibaseApp.dialogShown;
                    // The mode goes into AppSettings and into preferences as its ordinal under
                    // key_last_cockpit_mode, so reordering the MapMode constants changes which
                    // mode a stored number maps to.
                    AppSettings.lastCockpitMode = mode;
                    PreferencesHelper.getPreferences(this.outer.outer.outer.activity).edit()
                            .putInt("key_last_cockpit_mode", AppSettings.lastCockpitMode.ordinal()).apply();
                    this.outer.outer.outer.activity.setCameraMode(AppSettings.lastCockpitMode);
                    // Heading is reset to 0 before rotating, so the bitmap chosen below is rotated
                    // by 0 degrees; ensureMarkerImages is called before either bitmap is used.
                    this.outer.outer.outer.activity.markerHeading = 0;
                    this.outer.outer.outer.activity.ensureMarkerImages();
                    if (!this.outer.outer.outer.activity.flatMode) {
                        this.outer.outer.outer.activity.markerImage.setBitmap(ColorUtils.rotateBitmap(this.outer.outer.outer.activity.markerBitmap3d, this.outer.outer.outer.activity.markerHeading));
                    } else {
                        this.outer.outer.outer.activity.markerImage.setBitmap(ColorUtils.rotateBitmap(this.outer.outer.outer.activity.markerBitmap, this.outer.outer.outer.activity.markerHeading));
                    }

                    // positionMarker may not exist yet, and its icon is only swapped when it does.
                    if (this.outer.outer.outer.activity.positionMarker != null) {
                        this.outer.outer.outer.activity.positionMarker.setIcon(this.outer.outer.outer.activity.markerImage);
                    }

                    float bearing = 0f;
                    GeoCoordinate coord = null;
                    Location loc;
                    // Only the service's last location is used here; without a bound binder or a
                    // location, coord stays null and the else branch changes orientation and tilt
                    // only.
                    if (this.outer.outer.outer.activity.poiwarnerBinder != null && (loc = PoiwarnerService.ServiceBinder.getLastLocation()) != null) {
                        coord = new GeoCoordinate(loc.getLatitude(), loc.getLongitude());
                        bearing = loc.getBearing();
                    }

                    if (coord != null) {

                        // Orientation follows the location's bearing only when rotateWithBearing
                        // is set, else it is 0, and tilt is 0 in flat mode or 73 otherwise; for
                        // example, bearing 90 with rotation on gives orientation 90; zoom is
                        // passed as -1.
                        this.outer.outer.outer.activity.map.setCenter(coord, Map.Animation.LINEAR, -1, !this.outer.outer.outer.activity.rotateWithBearing ? 0f : bearing, this.outer.outer.outer.activity.flatMode ? 0f : 73.0f);

                    } else {
                        this.outer.outer.outer.activity.map.setOrientation(!outer.outer.outer.activity.rotateWithBearing ? 0f : bearing);
                        this.outer.outer.outer.activity.map.setTilt(this.outer.outer.outer.activity.flatMode ? 0f : 73.0f, Map.Animation.LINEAR);
                    }
                }
            }

    /**
     * After every finished map transform, tiles are reloaded for the new view; the start callback
     * does nothing.
     */
    public static final class MapTransformListener implements Map.OnTransformListener {
        public final MapEngineInitListener outer;

        public MapTransformListener(MapEngineInitListener mapEngineInitListener) {
            super();
            this.outer = mapEngineInitListener;
        }

        @Override
        public final void onMapTransformStart() {
        }

        @Override
        public final void onMapTransformEnd(final MapState state) {
            // Each transform end starts its own thread, so quick successive transforms can run
            // several tile loads at the same time.
            Thread thread = new Thread(new BoundingBoxUpdater(this));
            thread.start();
        }

    }

            /**
             * Runs on that worker thread and passes the map's current bounding box to
             * mapState.loadTiles, reaching the activity through four outer links.
             */
            public static final class BoundingBoxUpdater implements Runnable {
               public final MapTransformListener outer;

               public BoundingBoxUpdater(MapTransformListener mapTransformListener) {
                   super();
                    this.outer = mapTransformListener;
                }

                @Override
                public final void run() {

                    this.outer.outer.outer.outer.activity.mapState.loadTiles(this.outer.outer.outer.outer.activity.map.getBoundingBox());
                }
            }

            /**
             * Handles gestures on the map fragment; every handler reaches the activity through
             * outer.outer.outer.activity and relies on mapState already being set.
             */
            public static final class CockpitGestureListener extends MapGesture.OnGestureListener.OnGestureListenerAdapter {
                public final MapEngineInitListener outer;

                public CockpitGestureListener(MapEngineInitListener mapEngineInitListener) {
                    super();
                    this.outer = mapEngineInitListener;
                }

                @Override
                public final boolean onMapObjectsSelected(final List<ViewObject> list) {
                    // The selected objects are walked in order: traffic proxies only show a toast
                    // and the loop goes on, while the first marker that qualifies handles the
                    // selection and ends the method.
                    Iterator<ViewObject> iterator = list.iterator();

                    while (iterator.hasNext()) {
                        final ViewObject viewObject = iterator.next();

                        // The ordinal of the base type picks the branch: case 1 casts the object
                        // to MapProxyObject, and every other value goes to default.
                        switch (viewObject.getBaseType().ordinal()) {
                            // proxy objects, e.g. traffic events
                            case 1: {
                                MapProxyObject mapProxyObject = (MapProxyObject) viewObject;

                                if (mapProxyObject.getType() == MapProxyObject.Type.TRAFFIC_EVENT) {
                                    TrafficEvent trafficEvent = ((TrafficEventObject) mapProxyObject).getTrafficEvent();
                                    if (trafficEvent != null) {
                                        // Only the event text is shown, as a long toast; proxies
                                        // of other types do nothing.
                                        Toast.makeText(this.outer.outer.outer.activity.getApplicationContext(),
                                                trafficEvent.getEventText(), Toast.LENGTH_LONG).show();
                                    }
                                }
                                continue;
                            }

                            default:
                                // getClass equality matches MapMarker itself and not subclasses of
                                // it.
                                if (viewObject.getClass() == MapMarker.class) {
                                    MarkerCache markerCache = IconCaches.listenerCache;
                                    MapMarker mapMarker = (MapMarker) viewObject;

                                    // A marker qualifies when the listener cache finds a group for
                                    // it or when it has a title; a 50 ms vibration confirms the
                                    // selection.
                                    if (markerCache.findEntryByMarker(mapMarker, true) != null || mapMarker.getTitle() != null) {
                                        ((Vibrator) this.outer.outer.outer.activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50L);
                                        MarkerGroup foundMarker = markerCache.findEntryByMarker(mapMarker, true);
                                        CampingPoi poi = null;
                                        // The POI id comes from the found group's id, otherwise
                                        // from an Integer tag; for example, no group and tag 42
                                        // looks up bitmapCache.getPoi(42), and a marker with
                                        // neither leaves poi null.
                                        if ((foundMarker == null) && (mapMarker.getTag() instanceof Integer)) {
                                            int poiId = (Integer) mapMarker.getTag();
                                            poi = IconCaches.bitmapCache.getPoi(poiId);
                                        } else if(foundMarker != null){
                                            poi = IconCaches.bitmapCache.getPoi(foundMarker.id);
                                        }

                                        // The controller's own position marker is checked first,
                                        // even when a POI was found for it, and it posts
                                        // GpsCenterRunnable instead of showing details.
                                        if (this.outer.outer.outer.activity.mapState.positionMarker != null && this.outer.outer.outer.activity.mapState.positionMarker.get() != null && mapMarker == this.outer.outer.outer.activity.mapState.positionMarker.get()) {
                                            new ChoiceDialogBuilder(this.outer.outer.outer.activity);
                                            boolean dialogShown = PoibaseApp.dialogShown;
                                            this.outer.outer.outer.activity.runOnUiThread(new GpsCenterRunnable(this));

                                        } else if (poi != null) {
                                            // A known POI opens the detail panel at
                                            // AppSettings.poiDetailsSize and pans there with a
                                            // linear animation, passing -1 for zoom, orientation
                                            // and tilt.
                                            this.outer.outer.outer.activity.updatePoiInfoPanel(true, poi, AppSettings.poiDetailsSize);
                                            this.outer.outer.outer.activity.map.setCenter(new GeoCoordinate(poi.latitude, poi.longitude), Map.Animation.LINEAR, -1.0d, -1f, -1f);
                                        } else {
                                            // A marker without a cached POI gets a temporary
                                            // CampingPoi built from its description, title and
                                            // coordinate, so the same detail panel can show it.
                                            CampingPoi tmpPoi = new CampingPoi();
                                            tmpPoi.label = mapMarker.getDescription();


                                            tmpPoi.name = mapMarker.getTitle();
                                            tmpPoi.latitude = mapMarker.getCoordinate().getLatitude();
                                            tmpPoi.longitude = mapMarker.getCoordinate().getLongitude();


                                            this.outer.outer.outer.activity.map.setCenter(new GeoCoordinate(tmpPoi.latitude, tmpPoi.longitude), Map.Animation.LINEAR, -1.0d, -1f, -1f);
                                            this.outer.outer.outer.activity.updatePoiInfoPanel(true, tmpPoi, AppSettings.poiDetailsSize);
                                        }
                                        // Returning here stops the loop, so objects later in the
                                        // list are not looked at.
                                        return true;
                                    }
                                }

                                if (viewObject.getClass() == MapMarker.class) {
                                    MapObject mapObject = (MapMarker) viewObject;
                                    if (mapObject.getTag() != "startingMarker" && mapObject.getTag() != "endingMarker") {
                                        mapObject.getTag();
                                    }
                                }
                        }
                    }
                    // true is returned even when no object was handled.
                    return true;
                }

                @Override
                public final boolean onTapEvent(PointF pointF) {
                    MapPoiController mapPoiController = this.outer.outer.outer.activity.mapState;

                    // Outside manual mode a tap cycles the map mode; in manual mode it only
                    // restarts the controller's delayed task.
                    if (!mapPoiController.manualMode) {
                        this.outer.outer.outer.activity.mapState.cycleMapMode();
                    } else {
                        mapPoiController.restartDelayedTask();
                    }

                    // The tap is reported as not consumed.
                    return false;
                }

                @Override
                public final boolean onLongPressEvent(PointF pointF) {

                    // The pressed screen point is converted to a map coordinate, and a destination
                    // marker with the overlay bubble is shown there.
                    GeoCoordinate coord = this.outer.outer.outer.activity.map.pixelToGeo(pointF);

                    this.outer.outer.outer.activity.showDestinationMarker(this.outer.outer.outer.activity.map, this.outer.outer.outer.activity.overlayController, coord);

                    return true;
                }

                @Override
                public final void onMultiFingerManipulationStart() {
                    // Same mode handling as a tap, followed by the adapter's default handling.
                    var mapPoiController = this.outer.outer.outer.activity.mapState;
                    if (!mapPoiController.manualMode) {
                        this.outer.outer.outer.activity.mapState.cycleMapMode();
                    } else {
                        mapPoiController.restartDelayedTask();
                    }
                    super.onMultiFingerManipulationStart();
                }

                @Override
                public final void onPanStart() {
                    // A pan reuses the multi-finger handling, so the adapter's multi-finger method
                    // runs as well as its pan method.
                    onMultiFingerManipulationStart();
                    super.onPanStart();
                }

            }

    /**
     * Runs on the UI thread after the position marker was selected: with a last known location it
     * shows a destination marker at that marker's coordinate, opens the route action menu from the
     * device location to it, and stores it as a last destination.
     */
    public static final class GpsCenterRunnable implements Runnable {
        public final CockpitGestureListener outer;

        public GpsCenterRunnable(CockpitGestureListener cockpitGestureListener) {
            super();
            this.outer = cockpitGestureListener;
        }

        @Override
        public final void run() {
            Location loc = AppUtils.getLastLocation();
            if (loc != null) {
                // positionMarker.get() is read again for each value, so the marker must stay set
                // while this runs; the selection handler checked it before posting.
                this.outer.outer.outer.outer.activity.showDestinationMarker(this.outer.outer.outer.outer.activity.map, this.outer.outer.outer.outer.activity.overlayController, this.outer.outer.outer.outer.activity.mapState.positionMarker.get().getCoordinate());
                AppUtils.showRouteActionMenu(this.outer.outer.outer.outer.activity, this.outer.outer.outer.outer.activity.map, loc.getLatitude(), loc.getLongitude(),
                        this.outer.outer.outer.outer.activity.mapState.positionMarker.get().getCoordinate().getLatitude(),
                        this.outer.outer.outer.outer.activity.mapState.positionMarker.get().getCoordinate().getLongitude(), true);
                LastDestinationDb db = new LastDestinationDb(this.outer.outer.outer.outer.activity);
                // createDestination takes longitude before latitude, then the marker title and the
                // current time in milliseconds.
                db.insertDestination(LastDestinationDb.createDestination(this.outer.outer.outer.outer.activity.mapState.positionMarker.get().getCoordinate().getLongitude(),
                                this.outer.outer.outer.outer.activity.mapState.positionMarker.get().getCoordinate().getLatitude(),
                        this.outer.outer.outer.outer.activity.mapState.positionMarker.get().getTitle(),
                        System.currentTimeMillis()));

            } else {
                // Without a last location only the missing GPS signal message is shown and nothing
                // is stored.
                AppUtils.showInfoDialogOnMain(PoibaseApp.getInstance().getString(R.string.gps_signal_missing));
            }
        }
    }

                /**
                 * Restores the saved cockpit mode on mapState and then calls updateRoute(false);
                 * it is posted only after mapState has been created.
                 */
                public static final class CockpitModeApplier implements Runnable {
                    public final MapEngineInitListener outer;

                    public CockpitModeApplier(MapEngineInitListener mapEngineInitListener) {
                        super();
                        this.outer = mapEngineInitListener;
                    }

                    @Override
                    public final void run() {
                        this.outer.outer.outer.activity.mapState.setMapMode(AppSettings.lastCockpitMode);
                        this.outer.outer.outer.activity.updateRoute(false);
                    }
                }

            }
