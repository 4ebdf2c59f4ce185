// Stand-in for the HERE SDK's PositioningManager (not served): passes Android's own location fixes (LocationManager, GPS and network
// providers) or those of a data source to its listeners as GeoPositions; the work is done by com.nokia.maps.PositioningManagerImpl.
package com.here.android.mpa.common;

import com.nokia.maps.PositioningManagerImpl;

import java.lang.ref.WeakReference;

public class PositioningManager {
    public enum LocationMethod {
        NONE, GPS, NETWORK, GPS_NETWORK
    }

    public enum LocationStatus {
        AVAILABLE, OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE
    }

    public interface OnPositionChangedListener {
        void onPositionUpdated(LocationMethod method, GeoPosition position, boolean isMapMatched);

        void onPositionFixChanged(LocationMethod method, LocationStatus status);
    }

    private static final PositioningManager INSTANCE = new PositioningManager();

    private PositioningManager() {
    }

    public static PositioningManager getInstance() {
        return INSTANCE;
    }

    /** Starts positioning with method; false when no provider could be used (no engine context, no permission). */
    public boolean start(LocationMethod method) {
        return PositioningManagerImpl.getInstance().startPositioning(method, true);
    }

    public void stop() {
        PositioningManagerImpl.getInstance().stopPositioning(true);
    }

    public boolean isActive() {
        return PositioningManagerImpl.getInstance().isActive();
    }

    /** The listener is held weakly, as the reference passed in. */
    public void addListener(WeakReference<OnPositionChangedListener> listener) {
        PositioningManagerImpl.getInstance().addPositionListener(listener);
    }

    public void removeListener(OnPositionChangedListener listener) {
        PositioningManagerImpl.getInstance().removePositionListener(listener);
    }

    public void setMapMatchingEnabled(boolean enabled) {
        PositioningManagerImpl.getInstance().setMapMatchingEnabled(enabled);
    }

    /** The last fix, or an invalid position when there is none yet. */
    public GeoPosition getPosition() {
        return PositioningManagerImpl.getInstance().getPosition();
    }

    /** The last fix, else the providers' last known location, else an invalid position. */
    public GeoPosition getLastKnownPosition() {
        return PositioningManagerImpl.getInstance().getLastKnownPosition();
    }

    /** The road at the last fix (see PositioningManagerImpl), or null without a fix. */
    public RoadElement getRoadElement() {
        return PositioningManagerImpl.getInstance().getRoadElement();
    }
}
