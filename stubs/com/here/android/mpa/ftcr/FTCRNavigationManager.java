// Stand-in for the HERE SDK's FTCRNavigationManager (not served): the listener and mode types of fleet guidance (the guidance itself is
// the project's native-backed FTCRNavigationManagerImpl).
package com.here.android.mpa.ftcr;

import java.util.List;

/**
 * Only the nested listener and mode types exist in this stub, while the SDK's class also runs
 * fleet guidance.
 */
public class FTCRNavigationManager {
    public abstract static class FTCRNavigationManagerListener {
        public void onCurrentManeuverChanged(FTCRManeuver current, FTCRManeuver next) {
        }

        public void onDestinationReached() {
        }

        public void onStopoverReached(int nextStopoverIndex) {
        }

        public void onLaneInformation(List<?> lanes) {
        }

        public void onRerouteBegin() {
        }

        public void onRerouteEnd(FTCRRoute route, FTCRRouter.ErrorResponse error) {
        }
    }

    public abstract static class FTCRSpeedWarningListener {
        public void onSpeedExceeded(String roadName, float speedLimit) {
        }

        public void onSpeedExceededEnd(String roadName, float speedLimit) {
        }
    }

    public enum TrackingMode {
        NONE(0), FOLLOW(1);

        private final int value;

        TrackingMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum TrackingTilt {
        TILT2D(0), TILT3D(1);

        private final int value;

        TrackingTilt(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
