/*
 * Runs the car-screen session: it binds PoiwarnerService while started, builds the renderer and
 * navigation screen, and turns service callbacks into screen refreshes and renderer location
 * updates. The lifecycle observer binds on start and pauses or resumes the off-screen map. It
 * clears the service's references to the session on destroy, but on stop only when no cockpit
 * activity exists. Binding is finished by ServiceConnectionListener and StartNavigationTask, which
 * set serviceBinder and serviceBound. Position and warning callbacks share awaitingLocation and
 * idleTimer: a position sets the flag and invalidates the screen, and an empty warning list
 * schedules one delayed refresh that clears it. Map state is read under
 * SurfaceRenderer.renderLock's read lock.
 */
package de.calrenix.poibase.auto;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.Session;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapOffScreenRenderer;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.map.RouteMapView;
import de.calrenix.poibase.auto.map.SurfaceRenderer;
import de.calrenix.poibase.auto.screens.DisabledScreen;
import de.calrenix.poibase.auto.screens.NavigationScreen;
import de.calrenix.poibase.auto.screens.search.SearchResultsScreen;
import de.calrenix.poibase.gui.CockpitActivity;
import de.calrenix.poibase.gui.MapPoiController;
import de.calrenix.poibase.services.PoiwarnerService;

import app.routing.AppUtils;
import app.routing.GeoUtils;
import app.routing.MapModeController;
import app.routing.RouteManager;

import common.AppState;
import warning.PositionUpdate;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public final class NavigationSession extends Session implements PoiwarnerService.WarningStateListener, PoiwarnerService.PoiCountListener, PoiwarnerService.LocationUpdateListener {
    public static final int NONE = 0;
    /**
     * Set in onCreateScreen only when navigation is enabled; it stays null otherwise, so every
     * callback checks it before invalidating.
     */
    public NavigationScreen currentScreen;
    public SurfaceRenderer surfaceRenderer;

    /**
     * Assigned on the main thread by StartNavigationTask once the service connects, and null until
     * then.
     */
    public PoiwarnerService.ServiceBinder serviceBinder;
    /**
     * Set last by StartNavigationTask; onStop and onDestroy unbind only while it is true, then
     * reset it so the connection is not unbound twice.
     */
    public boolean serviceBound = false;
    public AppState appState;
    /**
     * When false, refreshLocation does nothing unless a reload is forced.
     */
    public boolean followMode = true;
    /**
     * Set by onPositionChanged, which then ignores positions until the delayed refresh scheduled
     * in onWarningsUpdated clears it.
     */
    public boolean awaitingLocation = false;
    /**
     * Holds the one pending delayed refresh, or null; it is created, cancelled and cleared only
     * while timerLock is held.
     */
    public Timer idleTimer = null;
    public final Object timerLock = new Object();
    /**
     * Mode of the position update that last passed the awaitingLocation check.
     */
    public int lastMode;
    /**
     * Map mode of the car map. Screens that show lists switch MapModeController.current to a copy
     * of it; the navigation screen makes it current again when it resumes.
     */
    public final MapModeController mapModeController = new MapModeController();
    /**
     * True while a speed camera waits for a seen/not seen answer; the navigation screen then shows
     * the vote button. reportPoiId is the camera the answer is sent for.
     */
    public boolean reportMode = false;
    public int reportPoiId;

    /**
     * One connection object per session, so the instance given to bindService is the same one
     * given to unbindService.
     */
    public final ServiceConnectionListener serviceConnection = new ServiceConnectionListener(this);

    /**
     * Field initializers run before this body, so lifecycleObserver is already set although it is
     * declared below. With navigation disabled no observer is added and this session never binds
     * the service.
     */
    public NavigationSession() {
        if (AppUtils.isNavigationEnabled()) {
            getLifecycle().addObserver(this.lifecycleObserver);
        }
    }

    /**
     * Binds the warner service and pauses or resumes the map along with the session lifecycle.
     */
    public final LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onDestroy(LifecycleOwner owner) {
            // Cancels a scheduled delayed refresh so none starts after the session is destroyed.
            synchronized (timerLock) {
                if (idleTimer != null) {
                    idleTimer.cancel();
                    idleTimer = null;
                }
            }
            // The service's references to this session and its screen are cleared before
            // unbinding, so the service no longer calls into them.
            if (serviceBinder != null) {
                serviceBinder.setListeners(null, null);
                serviceBinder.service.autoScreen = null;
                serviceBinder.service.autoPositionListener = null;
                serviceBinder.service.autoWarningListener = null;
            }
            if (serviceBound) {
                getCarContext().unbindService(serviceConnection);
                serviceBound = false;
            }
        }

        @Override
        public void onCreate(LifecycleOwner owner) {

        }

        @Override
        public void onStart(LifecycleOwner owner) {
            // Binds on every start; BIND_AUTO_CREATE creates the service if it is not running.
            getCarContext().bindService(new Intent(getCarContext(), PoiwarnerService.class).putExtra("androidAutoStart", true), serviceConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }

        @Override
        public void onStop(LifecycleOwner owner) {
            // The service is only released when no cockpit activity exists; otherwise the binding
            // is kept through this callback.
            if (CockpitActivity.instance == null) {
                if (serviceBinder != null) {
                    serviceBinder.setListeners(null, null);
                    serviceBinder.service.autoScreen = null;
                    serviceBinder.service.autoPositionListener = null;
                    serviceBinder.service.autoWarningListener = null;
                }
                if (serviceBound) {
                    getCarContext().unbindService(serviceConnection);
                    serviceBound = false;
                }
            }
        }

        @Override
        public void onResume(LifecycleOwner owner) {
            // Marks the renderer resumed and resumes the off-screen renderer only when onPause has
            // marked the session paused.
            if (surfaceRenderer != null) {
                // mapSession is read under the shared read lock, so a holder of the renderLock write
                // lock cannot swap it while it is being used.
                SurfaceRenderer.renderLock.readLock().lock();
                try {
                    RouteMapView mapSession = surfaceRenderer.renderState;
                    if (mapSession != null) {
                        surfaceRenderer.resumed = true;
                        MapOffScreenRenderer offScreenRenderer = mapSession.offScreenRenderer;
                        if (offScreenRenderer != null && mapSession.paused) {
                            offScreenRenderer.resume();
                        }
                    }
                } finally {
                    SurfaceRenderer.renderLock.readLock().unlock();
                }
            }
        }

        @Override
        public void onPause(LifecycleOwner owner) {
            // Records paused only after the off-screen renderer was actually paused, which is the
            // state onResume checks.
            if (surfaceRenderer != null) {
                SurfaceRenderer.renderLock.readLock().lock();
                try {
                    RouteMapView mapSession = surfaceRenderer.renderState;
                    if (mapSession != null) {
                        MapOffScreenRenderer offScreenRenderer = mapSession.offScreenRenderer;
                        if (offScreenRenderer != null) {
                            offScreenRenderer.pause();
                            mapSession.paused = true;
                        }
                    }
                } finally {
                    SurfaceRenderer.renderLock.readLock().unlock();
                }
            }
        }
    };

    /**
     * Left empty: this session does nothing with warning counts.
     */
    @Override
    public void onWarningCount(int now, int roa, int driving_ban) {
    }

    @Override
    public void onStateChanged(boolean enabled, int poiLevel, boolean muted) {
    }

    @Override
    public void onPositionUpdate(GeoCoordinate gc, int level) {
    }

    /**
     * Called by PoiwarnerService with a new position; refreshes the screen once.
     *
     * @param geoposition current position
     * @param positions   position update
     */
    @Override
    public void onPositionChanged(final Location geoposition, PositionUpdate positions) {
        // Skipped while navigating or while a refresh is pending, so only one invalidate is posted
        // until the delayed refresh clears awaitingLocation.
        if (awaitingLocation || AppUtils.isNavigating())
            return;
        awaitingLocation = true;
        lastMode = positions.mode;
        (new Handler(getCarContext().getMainLooper())).post(new Runnable() {
            public void run() {
                if (currentScreen != null)
                    currentScreen.invalidate();
            }
        });
    }

    /**
     * Stops rendering.
     */
    @Override
    public void stopRendering() {
        // The map session is stopped under the read lock; rendering is switched off after the lock
        // is released.
        if (surfaceRenderer != null) {
            SurfaceRenderer.renderLock.readLock().lock();
            try {
                RouteMapView mapSession = surfaceRenderer.renderState;
                if (mapSession != null) {
                    mapSession.stop();
                }
            } finally {
                SurfaceRenderer.renderLock.readLock().unlock();
            }
            surfaceRenderer.setRendering(false);
        }
    }

    @Override
    public Screen onCreateScreen(Intent intent) {
        // With navigation disabled only a DisabledScreen is returned, and no app state, renderer
        // or navigation screen is created.
        if (!AppUtils.isNavigationEnabled()) {
            return new DisabledScreen(getCarContext());
        }

        // Each screen creation makes a new AppState and installs it as the shared instance.
        appState = new AppState();
        AppState.setInstance(appState);

        // The renderer is given the session lifecycle, and the navigation screen draws through it.
        surfaceRenderer = new SurfaceRenderer(getCarContext(), getLifecycle());
        currentScreen = new NavigationScreen(getCarContext(), surfaceRenderer);

        // A voice destination opens its search over the navigation screen, as in onNewIntent.
        boolean navigate = "androidx.car.app.action.NAVIGATE".equals(intent.getAction());
        // The navigation screen is pushed first, so popToRoot in onNewIntent keeps it as root and
        // the search results sit above it.
        if (navigate) {
            getCarContext().getCarService(ScreenManager.class).push(currentScreen);
            onNewIntent(intent);
        }

        // With fine location granted, the navigation screen (or the search over it) is returned directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getCarContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // For a navigate intent the screen now on top, the search results, is returned;
            // otherwise the navigation screen itself.
            return navigate ? getCarContext().getCarService(ScreenManager.class).getTop() : currentScreen;
        }

        // No permissions yet, request them. Our permission screen will finish
        // itself when permissions are granted.
        if (!navigate)
            getCarContext().getCarService(ScreenManager.class).push(currentScreen); // belongs to screenStack

        // Without the permission the navigation screen stays below and the permission screen is
        // returned above it.
        return new RequestPermissionScreen(getCarContext(), new SessionHost() {
            @Override
            public PoiwarnerService.ServiceBinder serviceBinder() {
                // Reads the field on each call, so it returns null until the service has
                // connected.
                return serviceBinder;
            }
        });
    }

    /**
     * E.g. search intent
     */
    @Override
    public void onNewIntent(Intent intent) {
        Objects.toString(intent);
        ScreenManager screenManager = getCarContext().getCarService(ScreenManager.class);

        if ("androidx.car.app.action.NAVIGATE".equals(intent.getAction())) {
            // A navigate intent resets the search state before the search is opened.
            RouteManager.resetSession(getCarContext(), true, true, true, null);

            Uri uri = Uri.parse("http://" + intent.getDataString());
            // Removes every screen above the root before the search is shown.
            screenManager.popToRoot();
            // Without a renderer, as when the session was created with navigation disabled, no
            // search is pushed.
            if (surfaceRenderer != null)
                screenManager.pushForResult(new SearchResultsScreen(getCarContext(), surfaceRenderer, uri.getQueryParameter("q"), 1), new DispatchingCallback(this, 0));
        } else { // deep link handlers
            Uri uri = intent.getData();
            // Only samples:navigation links whose fragment names the notification action act, and
            // only when the top screen is not a navigation screen.
            if (uri != null && "samples".equals(uri.getScheme())) {
                if ("navigation".equals(uri.getSchemeSpecificPart())) {
                    Screen top = screenManager.getTop();
                    if (uri.getFragment() != null && uri.getFragment().equals("poibase.INTENT_ACTION_NAV_NOTIFICATION_OPEN_APP")
                            && !(top instanceof NavigationScreen))
                        // Leaves the top screen when coming back from the notification
                        screenManager.popToRoot();
                }
            }
        }
    }

    /**
     * Suspends or resumes the map, then has the service reprocess PoiwarnerService.lastLocation.
     * An exception from setSuspended is printed and does not stop that second step; nothing
     * happens without a renderer.
     */
    public void setMapSuspended(boolean suspend) {
        if (surfaceRenderer != null) {
            try {
                if (surfaceRenderer.renderState != null)
                    surfaceRenderer.renderState.setSuspended(suspend);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Copied to a local so the null checks and the call use the same binder.
            PoiwarnerService.ServiceBinder binder = serviceBinder;
            if (binder != null) {
                PoiwarnerService service = binder.service;
                if (service != null) {
                    service.processLocation(PoiwarnerService.lastLocation);
                }
            }
        }
    }

    /**
     * Returns null when there is no renderer or no map session.
     */
    public Map getMap() {
        if (surfaceRenderer != null) {
            SurfaceRenderer.renderLock.readLock().lock();
            try {
                RouteMapView mapSession = surfaceRenderer.renderState;
                return mapSession != null ? mapSession.map : null;
            } finally {
                SurfaceRenderer.renderLock.readLock().unlock();
            }
        }
        return null;
    }

    /**
     * Leaving follow mode puts the current POI controller into manual mode; entering it sets 3D
     * follow mode. With no current POI only the flag changes.
     */
    public void setFollowMode(boolean followMode) {
        this.followMode = followMode;
        if (PoibaseApp.getInstance().mapHolder.getCurrentPoi() != null) {
            if (!followMode) {
                PoibaseApp.getInstance().mapHolder.getCurrentPoi().manualMode = true;
            } else {
                PoibaseApp.getInstance().mapHolder.getCurrentPoi().setMapMode(MapPoiController.MapMode.MAPMODE_FOLLOW_3D);
            }
        }
    }

    /**
     * Pushes the last known location to the renderer, optionally forcing a reload.
     */
    public void refreshLocation(boolean reload) {
        // Without follow mode only a forced reload goes on, and nothing happens until the service
        // is bound.
        if (!followMode && !reload)
            return;
        if (serviceBinder == null || serviceBinder.service == null)
            return;

        Location location = null;
        // Prefers the map engine's last known position; if the engine is not initialized or the
        // position is invalid, the app's own last location is used.
        if (MapEngine.isInitialized()) {
            GeoPosition pos = PositioningManager.getInstance().getLastKnownPosition();
            if (pos.isValid()) {
                location = GeoUtils.toLocation(pos);
            }
        }
        if (location == null) {
            PoibaseApp.getInstance();
            location = AppUtils.getLastLocation(); // our location
        }

        if (location != null) {
            // A reload happens only with a renderer; the location is passed on either way.
            if (reload && surfaceRenderer != null) {
                surfaceRenderer.reloadRequested = true;
                surfaceRenderer.reload();
            }
            // No road element or route reference is known here, so both are passed as null.
            updateLocation(location, null, null);
        }
    }

    @Override
    public void updateLocation(Location gpsLocation, RoadElement e, RouteManager.RouteElementRef r) {
        // Location updates are dropped while no renderer exists.
        if (surfaceRenderer != null) {
            surfaceRenderer.updateLocation(gpsLocation, e, r);
        }
    }

    @Override
    public void onWarningsUpdated(List<PositionUpdate> list) {
        // Nothing is scheduled while navigating or while any warning remains.
        if (AppUtils.isNavigating())
            return;
        if (list.size() > 0)
            return;
        // With no warnings left, refresh the screen once after a delay
        if (idleTimer == null && awaitingLocation) {
            // idleTimer is cleared when the delayed refresh runs, so at most one delayed refresh
            // is pending at a time.
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    (new Handler(getCarContext().getMainLooper())).post(new Runnable() {
                        public void run() {
                            // idleTimer is cleared under the lock, so the next empty warning list
                            // after a new position can schedule again.
                            synchronized (timerLock) {
                                if (idleTimer != null) {
                                    idleTimer.cancel();
                                    idleTimer = null;
                                }
                            }
                            // Clearing the flag lets onPositionChanged accept the next position.
                            awaitingLocation = false;
                            if (currentScreen != null)
                                currentScreen.invalidate();
                        }
                    });
                }
            };
            // Example: a position sets awaitingLocation, then an empty warning list schedules the
            // refresh 12000 ms (12 s) later; more empty lists in that window schedule nothing
            // because idleTimer is non-null.
            synchronized (timerLock) {
                idleTimer = new Timer();
                idleTimer.schedule(timerTask, 12000);
            }
        }
    }

    /**
     * What the location permission screen needs from the session: the bound warner service.
     */
    public interface SessionHost extends RequestPermissionScreen.NavigationHost {
        PoiwarnerService.ServiceBinder serviceBinder();
    }
}
