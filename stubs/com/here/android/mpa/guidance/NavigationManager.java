// Stand-in for the HERE SDK's NavigationManager (not served): simulate drives along a route's geometry at the given speed, feeding the
// fixes to positioning (and so to PositioningManager's listeners) once a second; keeps its audio and speed-warning settings. Its listener
// types are plain classes with empty methods for the app to extend.
package com.here.android.mpa.guidance;

import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RoutingError;
import com.nokia.maps.PositioningManagerImpl;
import com.nokia.maps.RoutePositionTracker;

import java.util.EnumSet;
import java.util.List;

/**
 * The SDK's NavigationManager registers these listener classes through its add-listener methods,
 * but this stub has no such methods, so none of their callbacks are ever called.
 */
public class NavigationManager {
    public enum Error {
        NONE, INVALID_PARAMETERS
    }

    public enum AudioEvent {
        MANEUVER, ROUTE, SAFETY_SPOT
    }

    /**
     * There are only NONE and SIMULATION here, while the SDK also has NAVIGATION and TRACKING
     * modes.
     */
    public enum NavigationMode {
        NONE, SIMULATION
    }

    public enum MapUpdateMode {
        NONE
    }

    public enum AspectRatio {
        AR_16x9
    }

    public abstract static class NavigationManagerEventListener {
        public void onRouteUpdated(Route route) {
        }
    }

    public abstract static class NewInstructionEventListener {
        public void onNewInstructionEvent() {
        }
    }

    public abstract static class GpsSignalListener {
        public void onGpsLost() {
        }

        public void onGpsRestored() {
        }
    }

    public abstract static class TrafficRerouteListener {
        public enum TrafficEnabledRoutingState {
            ON, OFF
        }

        public void onTrafficRerouteState(TrafficEnabledRoutingState state) {
        }

        public void onTrafficRerouted(RouteResult result) {
        }

        public void onTrafficRerouteBegin(TrafficNotification notification) {
        }

        public void onTrafficRerouteFailed(TrafficNotification notification) {
        }
    }

    public abstract static class RerouteListener {
        public void onRerouteBegin() {
        }

        public void onRerouteEnd(RouteResult result, RoutingError error) {
        }
    }

    public abstract static class SpeedWarningListener {
        public void onSpeedExceeded(String roadName, float speedLimit) {
        }

        public void onSpeedExceededEnd(String roadName, float speedLimit) {
        }
    }

    public abstract static class LaneInformationListener {
        public void onLaneInformation(List<LaneInformation> lanes, RoadElement road) {
        }
    }

    public abstract static class RealisticViewListener {
        public void onRealisticViewShow(AspectRatio ratio, Image junction, Image signpost) {
        }

        public void onRealisticViewNextManeuver(AspectRatio ratio, Image junction, Image signpost) {
        }

        public void onRealisticViewHide() {
        }
    }

    public abstract static class ManeuverEventListener {
        public void onManeuverEvent() {
        }
    }

    public abstract static class AudioFeedbackListener {
        public void onAudioStart() {
        }

        public void onAudioEnd() {
        }

        public void onVibrationStart() {
        }

        public void onVibrationEnd() {
        }
    }

    public abstract static class AlternativeRoutesListener {
        public void onAlternativeRoutesUpdated(List<Route> routes) {
        }
    }

    private static final NavigationManager INSTANCE = new NavigationManager();

    private final AudioPlayer audioPlayer = new AudioPlayer();
    private EnumSet<AudioEvent> enabledAudioEvents = EnumSet.allOf(AudioEvent.class);
    private boolean speedWarningEnabled = true;
    private NavigationMode navigationMode = NavigationMode.NONE;
    private RoutePositionTracker simulation;
    private boolean startedPositioning;

    public static NavigationManager getInstance() {
        return INSTANCE;
    }

    public AudioPlayer getAudioPlayer() {
        return audioPlayer;
    }

    public synchronized void setEnabledAudioEvents(EnumSet<AudioEvent> events) {
        enabledAudioEvents = EnumSet.copyOf(events);
    }

    public synchronized EnumSet<AudioEvent> getEnabledAudioEvents() {
        return EnumSet.copyOf(enabledAudioEvents);
    }

    public synchronized void setSpeedWarningEnabled(boolean enabled) {
        speedWarningEnabled = enabled;
    }

    public synchronized boolean isSpeedWarningEnabled() {
        return speedWarningEnabled;
    }

    /** Drives along route at speed metres per second; positioning is started for it if it is not running. */
    public synchronized Error simulate(Route route, long speed) {
        if (route == null || speed <= 0) {
            return Error.INVALID_PARAMETERS;
        }
        // Unlike the SDK, which runs full guidance while it simulates, this stub only moves the
        // position along the route geometry and raises no instruction, maneuver, audio, lane or
        // speed-warning events.
        stop();
        simulation = new RoutePositionTracker(route.getRouteGeometry(), speed);
        PositioningManagerImpl positioning = PositioningManagerImpl.getInstance();
        positioning.setDataSource(simulation);
        if (!positioning.isActive()) {
            startedPositioning = positioning.startPositioning(PositioningManager.LocationMethod.GPS, false);
        }
        navigationMode = NavigationMode.SIMULATION;
        return Error.NONE;
    }

    /** Ends a simulation; positioning goes back to the device's own fixes. */
    public synchronized void stop() {
        if (simulation != null) {
            PositioningManagerImpl positioning = PositioningManagerImpl.getInstance();
            positioning.setDataSource(null);
            if (startedPositioning) {
                positioning.stopPositioning(false);
            }
            simulation = null;
            startedPositioning = false;
        }
        navigationMode = NavigationMode.NONE;
    }

    public synchronized NavigationMode getNavigationMode() {
        return navigationMode;
    }
}
