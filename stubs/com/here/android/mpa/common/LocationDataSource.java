// Stand-in for the HERE SDK's LocationDataSource (not served): a source of location fixes that positioning can use instead of the
// device's own location providers (used for route simulation).
package com.here.android.mpa.common;

import android.location.Location;

public abstract class LocationDataSource {
    /** Where a data source hands its fixes. */
    public interface Receiver {
        void onLocationUpdated(PositioningManager.LocationMethod method, Location location);
    }

    private volatile Receiver receiver;

    /** Starts delivering fixes; returns false when it cannot. */
    public abstract boolean start(PositioningManager.LocationMethod method);

    public abstract void stop();

    /** Stand-in: set by positioning to receive the fixes of this source. */
    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    protected void onLocationUpdated(PositioningManager.LocationMethod method, Location location) {
        Receiver r = receiver;
        if (r != null) {
            r.onLocationUpdated(method, location);
        }
    }
}
