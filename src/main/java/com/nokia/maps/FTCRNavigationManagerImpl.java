/*
 * Connects a native turn-by-turn guidance engine to Android listeners, the map and the platform
 * positioning service. Native code calls the annotated on... methods, and each one posts its work
 * to a main-looper Handler; listener additions and removals are posted there too, so the
 * unsynchronized listener sets are only touched on the main thread. startRoute or
 * startRouteWithSpeed first calls stop, then starts the native session, a background poller that
 * drives guidance and sends the road position to the map controller, and platform positioning
 * whose raw fixes are fed back to native code. stop undoes these steps, and setMap must come
 * before setTrackingMode or setTrackingTilt.
 */
package com.nokia.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.LocationDataSource;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.ftcr.FTCRManeuver;
import com.here.android.mpa.ftcr.FTCRNavigationManager.FTCRNavigationManagerListener;
import com.here.android.mpa.ftcr.FTCRNavigationManager.FTCRSpeedWarningListener;
import com.here.android.mpa.ftcr.FTCRNavigationManager.TrackingMode;
import com.here.android.mpa.ftcr.FTCRNavigationManager.TrackingTilt;
import com.here.android.mpa.ftcr.FTCRRoute;
import com.here.android.mpa.ftcr.FTCRRouter;
import com.here.android.mpa.ftcr.FTCRVoiceGuidanceOptions;
import com.here.android.mpa.mapping.Map;
import com.nokia.maps.annotation.HybridPlus;
import com.nokia.maps.annotation.HybridPlusNative;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

@HybridPlus
public class FTCRNavigationManagerImpl extends BaseNativeObject implements PositioningManager.OnPositionChangedListener, NavigationPositionListener {
    @HybridPlusNative
    private long nav_callbackptr;
    @HybridPlusNative
    private long overspeed_callbackptr;
    @HybridPlusNative
    private long voice_callbackptr;

    private GuidancePollingThread guidancePoller;
    private MapRouteController mapController;

    /**
     * Every listener notification and every listener-set change runs on this main-looper handler,
     * so the plain HashSets below never see concurrent access.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<FTCRNavigationManagerListener> navigationListeners = new HashSet<>();
    private final Set<FTCRSpeedWarningListener> speedWarningListeners = new HashSet<>();
    /**
     * Speaks the text that native guidance passes to onPlayText; startRouteImpl sets its language
     * from the route each time a session starts.
     */
    private final AudioPlayer audioPlayer;
    private final VoiceGuidanceConfig voiceConfig;
    /**
     * Non-null only during a simulated session started by startRouteWithSpeed; stop uses it to
     * decide whether a simulated data source must be removed.
     */
    private RoutePositionTracker positionTracker;

    public FTCRNavigationManagerImpl() {
        // The native peer is created before anything else in the constructor, so it exists before
        // the audio player and voice configuration are built.
        createNative();

        audioPlayer = new AudioPlayer(MapsEngine.getAppContext());
        audioPlayer.setPlaybackCallback(new AudioPlayer.PlaybackCallback() {

            @Override
            public void onPlaybackStarted() {
            }

            @Override
            public void onPlaybackCompleted() {
            }
        });

        voiceConfig = new VoiceGuidanceConfig(this);
    }

    public AudioPlayer getAudioPlayer() {
        return audioPlayer;
    }

    public FTCRVoiceGuidanceOptions getVoiceGuidanceOptions() {
        return VoiceGuidanceConfig.getOptions(voiceConfig);
    }

    @HybridPlusNative
    public void onPlayText(String text) {
        audioPlayer.playText(text);
    }

    /**
     * Delivers a road position to the map controller on the main thread, reported as GPS and not
     * map-matched; it is dropped when no map is set or the native side has no position yet.
     */
    private void notifyPosition(final GeoPositionImpl position) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (mapController != null && position != null) {
                    mapController.onPositionUpdated(PositioningManager.LocationMethod.GPS, GeoPositionImpl.toGeoPosition(position), false);
                }
            }
        });
    }

    @HybridPlusNative
    public void onStopoverReached(final int nextStopoverIndex) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                for (final FTCRNavigationManagerListener listener : navigationListeners) {
                    listener.onStopoverReached(nextStopoverIndex);
                }
            }
        });
    }

    @HybridPlusNative
    public void onRerouteBegin() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                for (final FTCRNavigationManagerListener listener : navigationListeners) {
                    listener.onRerouteBegin();
                }
            }
        });
    }

    @HybridPlusNative
    public void onRerouteEnd(final int errorCode) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // errorCode is passed to native code to fetch the new route; wrapRoute turns a
                // null route into null, so listeners can receive a null route together with the
                // error response.
                Pair<FTCRRouteImpl, FTCRRouter.ErrorResponse> routeResult = getNewRouteNative(errorCode);
                for (final FTCRNavigationManagerListener listener : navigationListeners) {
                    listener.onRerouteEnd(FTCRRouteImpl.wrapRoute(routeResult.first), routeResult.second);
                }
            }
        });
    }

    @HybridPlusNative
    public void onCurrentManeuverChanged() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Both maneuvers are read once on the main thread, and every listener receives the
                // same pair.
                FTCRManeuverImpl currentManeuver = getCurrentManeuverNative();
                FTCRManeuverImpl nextManeuver = getNextManeuverNative();
                for (final FTCRNavigationManagerListener listener : navigationListeners) {
                    listener.onCurrentManeuverChanged(FTCRManeuverImpl.wrapManeuver(currentManeuver), FTCRManeuverImpl.wrapManeuver(nextManeuver));
                }
            }
        });
    }

    @HybridPlusNative
    public void onLaneInformation(final List<FTCRLaneInformationImpl> laneInformationList) {
        // The native list is converted on the calling thread before posting, so the main thread
        // only ever sees the converted list.
        final List lanes = FTCRLaneInformationImpl.create(laneInformationList);

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (final FTCRNavigationManagerListener listener : navigationListeners) {
                    listener.onLaneInformation(lanes);
                }
            }
        });
    }

    @HybridPlusNative
    public void onDestinationReached() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                for (final FTCRNavigationManagerListener listener : navigationListeners) {
                    listener.onDestinationReached();
                }
            }
        });
    }

    @HybridPlusNative
    public void onSpeedExceeded(final String roadName, final float speed) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                for (final FTCRSpeedWarningListener listener : speedWarningListeners) {
                    listener.onSpeedExceeded(roadName, speed);
                }
            }
        });
    }

    @HybridPlusNative
    public void onSpeedExceededEnd(final String roadName, final float speed) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                for (final FTCRSpeedWarningListener listener : speedWarningListeners) {
                    listener.onSpeedExceededEnd(roadName, speed);
                }
            }
        });
    }

    /**
     * Finalizer helper method which needs to call destroyNative function.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        destroyNative();
    }

    @Override
    public void onNavigationEvent(final NavigationEventData navigationEventList) {
    }

    /**
     * Returns the road position from native guidance while a session runs and one is available;
     * otherwise it falls back to the raw fix's coordinate.
     */
    @Override
    public GeoCoordinate getAdjustedCoordinate(GeoPosition rawPosition) {
        GeoCoordinate result;

        if (isRunningNative()) {
            final GeoPositionImpl pos = getLastRoadPositionNative();
            if (pos != null) {
                result = pos.toGeoCoordinate();
            } else {
                result = rawPosition.getCoordinate();
            }
        } else {
            result = rawPosition.getCoordinate();
        }

        if (result != null) {
            // Any returned coordinate gets this fixed altitude, whichever source it came from.
            result.setAltitude(1.073741824E9);
        }

        return result;
    }

    @Override
    public boolean isMapReady(GeoPosition rawPosition) {
        // Ready only when a map was set through setMap and its controller reports ready; the raw
        // position is ignored.
        return mapController != null && mapController.isReady();
    }

    /**
     * Polls the native guidance and forwards the last road position until stopped.
     */
    public class GuidancePollingThread extends Thread {

        /**
         * Starts true; stopPolling clears it, and the loop ends after its current pass.
         */
        private final AtomicBoolean running = new AtomicBoolean(true);

        public GuidancePollingThread() {
            this.setName("FTCR Navigation");
            this.setPriority(Thread.MIN_PRIORITY);
        }

        @Override
        public void run() {
            while (running.get()) {
                try {
                    pollGuidanceNative();
                    forwardPosition(FTCRNavigationManagerImpl.this, getLastRoadPositionNative());
                    // If stop was requested during the poll, the 150 ms sleep is skipped so the
                    // thread ends sooner.
                    if (running.get()) {
                        Thread.sleep(150);
                    }
                } catch (InterruptedException ex) {
                    // disregard
                }
            }
        }

        public void stopPolling() {
            running.set(false);
        }
    }

    private static void forwardPosition(FTCRNavigationManagerImpl thisObject, GeoPositionImpl geoPositionImpl) {
        thisObject.notifyPosition(geoPositionImpl);
    }

    /**
     * The method this object started positioning with; NONE means it did not start positioning
     * itself, so releasePositioning will not stop it.
     */
    private PositioningManager.LocationMethod locationMethod = PositioningManager.LocationMethod.NONE;
    /**
     * Guards locationMethod and this object's listener registration with the positioning manager,
     * so apply and release do not interleave.
     */
    private final Object lock = new Object();

    /**
     * If positioning is already active, NONE is returned so the running session is left as it is
     * and is not recorded as started here. Otherwise GPS and network are requested.
     */
    private PositioningManager.LocationMethod chooseLocationMethod() {
        return PositioningManagerImpl.getInstance().isActive()
                ? PositioningManager.LocationMethod.NONE
                : PositioningManager.LocationMethod.GPS_NETWORK;
    }

    /**
     * Example: if positioning is already active, chooseLocationMethod gives NONE, result stays
     * true, the listener is added and locationMethod stays NONE. If it is inactive, GPS_NETWORK is
     * started; on success it is recorded, and on failure no listener is added.
     */
    private void applyLocationMethod(PositioningManager.LocationMethod preferedMethod) {
        boolean result = PositioningManagerImpl.getInstance().isActive();

        synchronized (lock) {
            PositioningManagerImpl.getInstance().setMapMatchingEnabled(false);

            if ((preferedMethod != PositioningManager.LocationMethod.NONE && preferedMethod != locationMethod)) {
                // Map matching is turned off before and after starting, so the raw fixes reach
                // native guidance unmatched.
                result = PositioningManagerImpl.getInstance().startPositioning(preferedMethod, false);
                if (result) {
                    PositioningManagerImpl.getInstance().setMapMatchingEnabled(false);
                    locationMethod = preferedMethod;
                }
            }
            if (result) {
                // The positioning manager gets only a weak reference, so this registration alone
                // does not keep the manager alive; releasePositioning removes it explicitly.
                PositioningManagerImpl.getInstance().addPositionListener(new WeakReference<>(
                        (PositioningManager.OnPositionChangedListener) this));
            }
        }
    }

    /**
     * Stops positioning only if this object started it, then always unregisters the position
     * listener.
     */
    private void releasePositioning() {
        synchronized (lock) {
            if (locationMethod != PositioningManager.LocationMethod.NONE) {
                PositioningManagerImpl.getInstance().stopPositioning(false);
                locationMethod = PositioningManager.LocationMethod.NONE;
            }
            PositioningManagerImpl.getInstance().removePositionListener((PositioningManager.OnPositionChangedListener) this);
        }
    }

    @Override
    public void onPositionUpdated(PositioningManager.LocationMethod locationMethod, GeoPosition geoPosition, boolean isMapMatched) {
        // Invalid or null fixes are ignored. Valid ones go to native guidance first, so the road
        // position read right after reflects the new fix.
        if (geoPosition != null && geoPosition.isValid()) {
            updateRawPositionNative(GeoPositionImpl.fromGeoPosition(geoPosition));
            notifyPosition(getLastRoadPositionNative());
        }
    }

    @Override
    public void onPositionFixChanged(PositioningManager.LocationMethod method, PositioningManager.LocationStatus status) {

    }

    /**
     * The add happens when the posted task runs on the main thread; because the handler runs tasks
     * in order, events posted earlier are delivered without this listener.
     */
    public void addNavigationListener(final FTCRNavigationManagerListener listener) {
        Preconditions.checkNotNull(listener, "Listener must not be null");
        handler.post(new Runnable() {

            @Override
            public void run() {
                navigationListeners.add(listener);
            }
        });
    }

    public void removeNavigationListener(final FTCRNavigationManagerListener listener) {
        Preconditions.checkNotNull(listener, "Listener must not be null");
        handler.post(new Runnable() {

            @Override
            public void run() {
                navigationListeners.remove(listener);
            }
        });
    }

    public void addSpeedWarningListener(final FTCRSpeedWarningListener listener) {
        Preconditions.checkNotNull(listener, "Listener must not be null");
        handler.post(new Runnable() {

            @Override
            public void run() {
                speedWarningListeners.add(listener);
            }
        });
    }

    public void removeSpeedWarningListener(final FTCRSpeedWarningListener listener) {
        Preconditions.checkNotNull(listener, "Listener must not be null");
        handler.post(new Runnable() {

            @Override
            public void run() {
                speedWarningListeners.remove(listener);
            }
        });
    }

    public void setStopoverReachedDistance(int distance) {
        // Zero or negative distances are rejected before reaching native code.
        Preconditions.checkArgument(distance > 0, "Distance value must be greater than 0");
        setStopoverReachedDistanceNative(distance);
    }

    /**
     * Sets the Map object used by the navigation manager for tracking.
     * 
     * @param map Map object for use by the navigation manager
     */
    public void setMap(Map map) {
        MapImpl mapImpl = MapImpl.get(map);
        setMapNative(mapImpl);

        // The old controller is detached first so it stops reporting positions to this object.
        if (mapController != null) {
            mapController.setPositionListener((NavigationPositionListener) null);
            mapController = null;
        }

        // A null map leaves no controller, so notifyPosition drops updates and isMapReady returns
        // false.
        if (mapImpl != null) {
            mapController = MapRouteController.forMap(mapImpl.getMapHandle());
            mapController.setPositionListener(this);
        }
    }

    public void setTrackingMode(TrackingMode trackingMode) {
        // Native code returns false when no map has been set, which becomes an
        // IllegalStateException here.
        if (!setMapTrackingModeNative(trackingMode.getValue())) {
            throw new IllegalStateException("Map should be set before using this method");
        }
    }

    public void setTrackingTilt(TrackingTilt trackingTilt) {
        if (!setMapTrackingTiltNative(trackingTilt.getValue())) {
            throw new IllegalStateException("Map should be set before using this method");
        }
    }

    public FTCRManeuver getCurrentManeuver() {
        return FTCRManeuverImpl.wrapManeuver(getCurrentManeuverNative());
    }

    /**
     * Gets the next maneuver from the current navigation session.
     */
    public FTCRManeuver getNextManeuver() {
        return FTCRManeuverImpl.wrapManeuver(getNextManeuverNative());
    }

    public void startRouteWithSpeed(FTCRRoute runningRoute, int simulationSpeedInMetersPerSeconds) {
        Preconditions.checkNotNull(runningRoute, "Route must not be null");
        Preconditions.checkArgument(simulationSpeedInMetersPerSeconds > 0, "Speed must be > 0");
        FTCRRouteImpl route = FTCRRouteImpl.getRouteImpl(runningRoute);
        // Any running session is stopped before the simulated tracker is created.
        stop();
        positionTracker = new RoutePositionTracker(route, simulationSpeedInMetersPerSeconds);
        // The simulated tracker is installed as the data source before startRouteImpl starts
        // positioning.
        PositioningManagerImpl.getInstance().setDataSource(positionTracker);
        startRouteImpl(route);
    }

    public void startRoute(FTCRRoute runningRoute) {
        Preconditions.checkNotNull(runningRoute, "Route must not be null");
        stop();
        startRouteImpl(FTCRRouteImpl.getRouteImpl(runningRoute));
    }

    /**
     * Order: language, native session, poller, then positioning, so the native session is running
     * before any raw fixes reach updateRawPositionNative.
     */
    private void startRouteImpl(FTCRRouteImpl route) {
        audioPlayer.setLanguage(route.getLanguageNative());
        startNative(route);
        guidancePoller = new GuidancePollingThread();
        guidancePoller.start();

        PositioningManager.LocationMethod preferredMethod = chooseLocationMethod();
        applyLocationMethod(preferredMethod);
    }

    public void stop() {
        // Clearing the poller's flag only asks it to stop; the thread may finish one more poll
        // while the steps below run.
        if (guidancePoller != null) {
            guidancePoller.stopPolling();
            guidancePoller = null;
        }

        if (positionTracker != null) {
            positionTracker.stop();
            // The data source is cleared only for simulated sessions, so a plain startRoute
            // session leaves the data source alone.
            PositioningManagerImpl.getInstance().setDataSource((LocationDataSource) null);
            positionTracker = null;
        }

        releasePositioning();
        // Native guidance is stopped last, after Java-side polling and positioning have been
        // released.
        stopNative();
    }

    public native void pollGuidanceNative();

    public native void createNative();

    public native void destroyNative();

    public native void startNative(FTCRRouteImpl route);

    public native void updateRawPositionNative(GeoPositionImpl position);

    public native void stopNative();

    public native boolean isRunningNative();

    public native int getMapTrackingModeNative();

    public native boolean setMapTrackingModeNative(int mode);

    public native int getMapTrackingTiltNative();

    public native boolean setMapTrackingTiltNative(int tilt);

    public native FTCRManeuverImpl getCurrentManeuverNative();

    public native FTCRManeuverImpl getNextManeuverNative();

    public native GeoPositionImpl getLastRoadPositionNative();

    public native void setVoicePromptTimeBasedDistanceToNextManeuver(int seconds);

    public native int getVoicePromptTimeBasedDistanceToNextManeuver();

    public native boolean isManeuverVoicePromptEnabled(int maneuverIndex);

    public native void setManeuverVoicePromptEnabled(int maneuverIndex, boolean enabled);

    public native void resetAllVoicePromptRules();

    public native void setMapNative(MapImpl map);

    public native FTCRVoiceGuidanceOptions.Range getVoicePromptDistanceRangeFromPreviousManeuver();

    public native void setVoicePromptDistanceRangeFromPreviousManeuver(int start, int end);

    public native FTCRVoiceGuidanceOptions.Range getVoicePromptDistanceRangeToNextManeuver();

    public native void setVoicePromptDistanceRangeToNextManeuver(int start, int end);

    public native FTCRVoiceGuidanceOptions.Range getVoicePromptTimeRangeFromPreviousManeuver();

    public native void setVoicePromptTimeRangeFromPreviousManeuver(int start, int end);

    public native FTCRVoiceGuidanceOptions.Range getVoicePromptTimeRangeToNextManeuver();

    public native void setVoicePromptTimeRangeToNextManeuver(int start, int end);

    private native void setStopoverReachedDistanceNative(int valueInMeters);

    public native long getDistanceToNextManeuverNative();

    public native long getDistanceToCurrentManeuverNative();

    public native long getRemainingDistanceNative(int stopAt);

    public native Pair<FTCRRouteImpl, FTCRRouter.ErrorResponse> getNewRouteNative(int requestId);

    public native long getRemainingTimeNative(int stopAt);

    public native long getTravelledDistanceNative();

    public native float getAverageSpeedNative();
}
