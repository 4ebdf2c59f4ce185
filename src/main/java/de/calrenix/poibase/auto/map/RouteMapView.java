/*
 * Renders a HERE map off screen for the Android Auto surface and keeps the active route, the
 * alternate routes and the overlay containers on it in step with the routing state. The
 * constructor builds the map, applies the current map mode and online state, and starts a
 * MapOffScreenRenderer whose frames go to RenderFrameListener. refreshRoutes swaps the active and
 * alternate MapRoute objects and then rebuilds the overlay containers through updateContainers.
 * updatePosition checks for arrival, computes a speed-based zoom in follow mode and requests a
 * screen capture. The navigation session in PoibaseCarAppService is read as shared state
 * throughout.
 */
package de.calrenix.poibase.auto.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.car.app.CarContext;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapOffScreenRenderer;
import com.here.android.mpa.mapping.MapOverlayType;
import com.here.android.mpa.mapping.MapRoute;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.NavigationSession;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.gui.RouteActivity;
import de.calrenix.poibase.gui.MapPoiController;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;
import de.calrenix.poibase.settings.values.map.AndroidAutoZoom;

import app.routing.RouteManager;
import app.routing.GeoUtils;
import app.routing.MapHelper;
import app.routing.MapModeController;
import app.routing.GpsSignalTracker;
import app.routing.RouteManager2;
import app.ui2.NavigationListeners;

import petrol.routing.PetrolRouteSelector;

import tasks.LocationTask;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Owns the HERE SDK MapOffScreenRenderer for the Android Auto map surface.
 */
public final class RouteMapView {

    /**
     * Receives map state changes; implemented by the surface renderer.
     */
    public interface MapStateListener {
    }

    public Map map = null;
    public MapPoiController presenter;
    public MapOffScreenRenderer offScreenRenderer = null;
    /**
     * Latest captured frame; getScreenCapture reads it while holding captureLock.
     */
    public Bitmap screenCapture = null;
    public Point screenSize;
    public MapStateListener listener;
    public boolean mapReady = false;
    public long lastUpdate = 0;
    public boolean autoCenter = true;
    /**
     * Set when the off-screen renderer was paused, so that only a paused renderer is resumed.
     */
    public boolean paused = false;

    public MapContainer topContainer;
    public MapContainer roadOverlayContainer;
    public MapRoute currentRoute;
    /**
     * Shallow copy of the petrol selector's route list as it was added to the map, so the next
     * refresh removes exactly those objects even if the selector's list has changed since; null
     * while no alternates are shown.
     */
    public ArrayList<MapRoute> alternateRoutes = null;

    public final Object captureLock = new Object();

    public RouteMapView(Point screenSize, Location startLoc, MapStateListener listener) {
        // Without an initialized map engine the view keeps a null map and renderer, and
        // updatePosition and updateContainers then do nothing because they check for that.
        if (!MapEngine.isInitialized()) {
            return;
        }
        if (map != null && offScreenRenderer != null) {
            // already initialized
            return;
        }

        mapReady = false;
        Map.Animation anim = Map.Animation.NONE;

        map = new Map();
        map.setFadingAnimations(false);

        // apply the current map mode to the new map
        MapModeController mmc = MapModeController.current;
        if (mmc != null) {
            // Positions the new map at the start location with zoom 16 and no animation, using
            // whatever map mode is current.
            mmc.applyToMap(map, startLoc, 16, anim, presenter, true);
        }

        // apply online/offline state
        presenter = new MapPoiController(null, map, null, true);
        // Applies the offline settings for POIs and map from OnlineOffline, then refreshes all
        // route groups.
        MapPoiController.applyOnlineState(PoibaseApp.getInstance().mapHolder.getCurrentPoi(),
                OnlineOffline.getInstance().isOfflinePois(),
                OnlineOffline.getInstance().isOfflineMap(),
                false);
        RouteManager2.INSTANCE.updateAllGroups();
        presenter.layerId = 5000;

        // listen for map transform changes
        map.addTransformListener(new MapTransformListener(this));
        presenter.setMapMode(AppSettings.lastCockpitMode);

        // run the start-location task on a background thread
        Location loc = startLoc;
        // The location task runs on its own thread so the constructor returns without waiting for
        // it; the task receives this view.
        new Thread(new LocationTask(this, loc)).start();

        // destroy old renderer if any
        if (offScreenRenderer != null) {
            offScreenRenderer.stop();
            offScreenRenderer.setMap(null);
        }

        offScreenRenderer = new MapOffScreenRenderer(PoibaseApp.getInstance());
        this.listener = listener;
        this.screenSize = screenSize;

        offScreenRenderer.setMap(map);
        // Render at twice the screen size
        offScreenRenderer.setSize(screenSize.x * 2, screenSize.y * 2);
        // Non-blocking rendering is chosen; frames are delivered to the RenderFrameListener added
        // below.
        offScreenRenderer.setBlockingRendering(false);

        // A failure to register the listener or to start the renderer is printed and not rethrown,
        // so construction still completes with a renderer that may not be running.
        try {
            offScreenRenderer.addOnMapRenderListener(new RenderFrameListener(this));
            offScreenRenderer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs a non-null navigation session, since its car context is read below without a check.
     * The old route object is removed first so that at most one active route object is on the map.
     */
    public final void refreshRoutes(boolean trackingMode) {
        if (currentRoute != null && map != null) {
            map.removeMapObject(currentRoute);
            currentRoute = null;
        }

        currentRoute = RouteManager.getActiveMapRoute();
        if (currentRoute != null && map != null && currentRoute.getRoute() != null) {
            map.addMapObject(currentRoute);
            GpsSignalTracker gpsState = NavigationListeners.gpsState;
            NavigationSession session = PoibaseCarAppService.session;
            // The screen must be invalidated on the main thread: directly when already on it,
            // otherwise by posting NavigationRefreshTask, which checks the session again when it
            // runs.
            if (session != null && session.currentScreen != null) {
                // Invalidate the navigation screen on the main thread
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    PoibaseCarAppService.session.currentScreen.invalidate();
                } else {
                    Looper mainLooper = Looper.getMainLooper();
                    new Handler(mainLooper).post(new NavigationRefreshTask());
                }
            }
            // Waypoints are rebuilt only when an active route with a drawable Route exists.
            RouteManager2.initWaypointsFromActiveRoute();
        }

        // remove old alternate routes
        if (map != null && alternateRoutes != null) {
            // Old alternates are removed before the list is replaced, because the replacement
            // drops the references needed to remove them.
            for (MapRoute r : alternateRoutes) {
                map.removeMapObject(r);
            }
        }

        // add alternate routes from PetrolRouteSelector cache
        PetrolRouteSelector sel = RouteManager.petrolSelector;
        if ((sel != null ? sel.mapRoutes : null) != null) {
            alternateRoutes = (ArrayList<MapRoute>) sel.mapRoutes.clone();
        } else {
            alternateRoutes = null;
        }

        if (alternateRoutes != null && map != null) {
            for (MapRoute r : alternateRoutes) {
                map.addMapObject(r);
            }
        } else if (map != null) {
            // No alternate routes available
            PetrolRouteSelector current = RouteManager.petrolSelector;
            // Example: with no selector the state counts as NOT_LOADED, so POI updates are turned
            // off; with a selector in READY_FOR_SELECTION they are left as they are.
            boolean utilizationAllowed = current != null && !current.isActive()
                    && RouteManager.petrolSelector.getState() != PetrolRouteSelector.LoadState.NOT_LOADED;
            if (!utilizationAllowed) {
                PetrolRouteSelector selector = RouteManager.petrolSelector;
                PetrolRouteSelector.LoadState state = selector != null ?
                        selector.getState() : PetrolRouteSelector.LoadState.NOT_LOADED;
                if (state != PetrolRouteSelector.LoadState.READY_FOR_SELECTION) {
                    RouteManager.setPoiUpdatesEnabled(false);
                }
            }
        }

        // update route markers
        CarContext carCtx = PoibaseCarAppService.session.getCarContext();
        Objects.requireNonNull(carCtx);
        RouteManager.updateRouteMarkers(map, carCtx);
        // trackingMode is handed on here, but the containers below are always rebuilt as in
        // tracking mode, so overlays are drawn only while an active route exists.
        RouteManager.restoreRouteOnStart(
                carCtx,
                currentRoute, new RouteSelectionCallback(), trackingMode
        );
        updateContainers(true);
    }

    public final void updatePosition(Location loc, Map.Animation anim) {
        if (!MapEngine.isInitialized()) {
            return;
        }

        // Both the map and a live session are needed; without a location only the follow step and
        // the capture request run.
        if (map != null && PoibaseCarAppService.session != null) {
            // Stays -1 when no speed zoom is computed and is then passed on unchanged.
            double speedZoom = -1;

            if (loc != null) {
                // Speed is converted and rounded to whole km/h for the arrival check and the zoom
                // formula.
                int kmh = (int) Math.round(GeoUtils.msToKmh(loc.getSpeed()));
                GeoCoordinate geoCoord = new GeoCoordinate(loc.getLatitude(), loc.getLongitude());

                // Check arrival at destination
                CarContext carCtx = PoibaseCarAppService.session.getCarContext();
                Objects.requireNonNull(carCtx);
                // Reaching the destination refreshes the routes in tracking mode.
                if (RouteManager2.checkArrival(geoCoord, kmh, carCtx)) {
                    refreshRoutes(true);
                }

                // Adaptive zoom based on speed
                if (PoibaseCarAppService.session.followMode && !AppSettings.tricutShowOnMap.isFlagSet()) {
                    // Zoom drops by the configured factor for every 20 km/h. With a maximum of 20,
                    // a factor of 1.0 and 60 km/h it is 20 - 3 = 17. After truncation it is
                    // clamped below by minZoom+1 (dimension 1) or minZoom+3, and above by the
                    // maximum minus 3, so standing still also gives 17.
                    double zoomLevel = (map.getMaxZoomLevel()
                            - ((Double) AndroidAutoZoom.getInstance().getValue()).doubleValue() * kmh / 20.0) * 1.0;
                    zoomLevel = (int) zoomLevel;
                    zoomLevel = Math.min(
                            Math.max(zoomLevel, MapModeController.current.dimension == 1
                                    ? MapPoiController.minZoom + 1 : MapPoiController.minZoom + 3),
                            (double) map.getMaxZoomLevel() - 3);
                    speedZoom = zoomLevel;
                }
            }

            boolean trackingMode = PoibaseCarAppService.session.followMode;
            if (trackingMode) {
                MapModeController mmc = MapModeController.current;
                MapPoiController presenter = this.presenter;
                mmc.getClass();
                NavigationSession navSession = PoibaseCarAppService.session;
                Map activeMap = navSession != null ? navSession.getMap() : null;
                if (activeMap != null) {
                    int mode = mmc.defaultFollow;
                    // Only follow mode 2 repositions the map here, using the speed zoom and the
                    // given animation.
                    if (mode == 2) {
                        mmc.applyToMap(PoibaseCarAppService.session.getMap(), loc, speedZoom, anim, presenter, false);
                    } else if (loc != null) {
                        GeoCoordinate coord = new GeoCoordinate(loc.getLatitude(), loc.getLongitude());
                        mmc = MapModeController.current;
                        mmc.getClass();
                    }
                }
            }

            if (offScreenRenderer != null) {
                // Each position update requests a new capture from the renderer, delivered to
                // ScreenCaptureListener.
                ScreenCaptureListener captureListener = new ScreenCaptureListener(this, true);
                offScreenRenderer.getScreenCapture(captureListener);
            }
        }
    }

    /**
     * Returns the current screen capture in a thread-safe manner.
     */
    public final Bitmap getScreenCapture() {
        synchronized (captureLock) {
            return screenCapture;
        }
    }

    /**
     * Each container is created and added to the map once, then emptied and reused on later calls,
     * so repeated refreshes add no further containers; the top container sits at z-index 4001.
     */
    public final void updateContainers(boolean trackingMode) {
        if (map == null) return;

        if (roadOverlayContainer != null) {
            roadOverlayContainer.removeAllMapObjects();
        } else {
            roadOverlayContainer = new MapContainer();
            roadOverlayContainer.setOverlayType(MapOverlayType.ROAD_OVERLAY);
            map.addMapObject(roadOverlayContainer);
        }

        if (topContainer != null) {
            topContainer.removeAllMapObjects();
        } else {
            topContainer = new MapContainer();
            topContainer.setZIndex(4001);
            map.addMapObject(topContainer);
        }

        // Overlays are drawn outside tracking mode, and in tracking mode only while an active
        // route exists; otherwise both containers are left empty.
        if (!trackingMode || RouteManager.getActiveMapRoute() != null) {
            RouteActivity.drawRouteOverlays(map, presenter, roadOverlayContainer, topContainer, false);
        }
    }

    /**
     * Switches the map scheme according to the car's dark mode.
     */
    public final void updateMapScheme() {
        // Needs a live session and a built map, since neither is checked here.
        CarContext carCtx = PoibaseCarAppService.session.getCarContext();
        Objects.requireNonNull(carCtx);
        if (carCtx.isDarkMode()) {
            map.setMapScheme(MapHelper.normalScheme(map, true));
        } else {
            map.setMapScheme(MapHelper.normalScheme(map, false));
        }
    }

    /**
     * Stops the off-screen renderer; the map stays.
     */
    public final void stop() {
        if (offScreenRenderer != null) {
            offScreenRenderer.stop();
        }
    }

    /**
     * Pauses the off-screen renderer while the map is suspended and resumes it afterwards.
     */
    public final void setSuspended(boolean suspend) {
        if (offScreenRenderer == null) {
            return;
        }
        if (suspend) {
            offScreenRenderer.pause();
            paused = true;
        } else if (paused) {
            offScreenRenderer.resume();
            paused = false;
        }
    }

}
