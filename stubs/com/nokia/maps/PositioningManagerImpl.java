// Stand-in for the HERE SDK's internal PositioningManagerImpl (not served): registers for Android's own location fixes
// (LocationManager GPS and network providers, on the main looper) or starts a LocationDataSource instead, and passes every fix as a
// GeoPosition (a MatchedGeoPosition, unchanged, while map matching is on) to the listeners, held by WeakReference.
package com.nokia.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.LocationDataSource;
import com.here.android.mpa.common.MatchedGeoPosition;
import com.here.android.mpa.common.PositioningManager.LocationMethod;
import com.here.android.mpa.common.PositioningManager.LocationStatus;
import com.here.android.mpa.common.PositioningManager.OnPositionChangedListener;
import com.here.android.mpa.common.RoadElement;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PositioningManagerImpl {
    private static final PositioningManagerImpl INSTANCE = new PositioningManagerImpl();
    private static final long MIN_TIME_MS = 1000L;

    private final List<WeakReference<OnPositionChangedListener>> listeners = new CopyOnWriteArrayList<>();
    private LocationMethod activeMethod = LocationMethod.NONE;
    private volatile boolean mapMatching;
    private LocationDataSource dataSource;
    private boolean dataSourceStarted;
    private LocationManager locationManager;
    private GeoPosition lastPosition;

    private final LocationListener gpsListener = new ProviderListener(LocationMethod.GPS);
    private final LocationListener networkListener = new ProviderListener(LocationMethod.NETWORK);

    private final LocationDataSource.Receiver receiver = new LocationDataSource.Receiver() {
        @Override
        public void onLocationUpdated(LocationMethod method, Location location) {
            deliver(method, location);
        }
    };

    private final class ProviderListener implements LocationListener {
        private final LocationMethod method;

        ProviderListener(LocationMethod method) {
            this.method = method;
        }

        @Override
        public void onLocationChanged(Location location) {
            deliver(method, location);
        }

        @Override
        public void onProviderEnabled(String provider) {
            fixChanged(method, LocationStatus.AVAILABLE);
        }

        @Override
        public void onProviderDisabled(String provider) {
            fixChanged(method, LocationStatus.OUT_OF_SERVICE);
        }
    }

    public static PositioningManagerImpl getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isActive() {
        return activeMethod != LocationMethod.NONE;
    }

    public synchronized LocationMethod getActiveLocationMethod() {
        return activeMethod;
    }

    public void setMapMatchingEnabled(boolean enabled) {
        mapMatching = enabled;
    }

    /** Starts (or restarts) positioning with method; false when no source could be started. */
    public synchronized boolean startPositioning(LocationMethod method, boolean publicCall) {
        if (method == null || method == LocationMethod.NONE) {
            return false;
        }
        stopSources();
        boolean started;
        if (dataSource != null) {
            dataSource.setReceiver(receiver);
            started = dataSource.start(method);
            dataSourceStarted = started;
        } else {
            started = requestProviderUpdates(method);
        }
        activeMethod = started ? method : LocationMethod.NONE;
        return started;
    }

    public synchronized void stopPositioning(boolean publicCall) {
        stopSources();
        activeMethod = LocationMethod.NONE;
    }

    /** Uses source (or, for null, the device's providers again) for the fixes; a running session moves over to it. */
    public synchronized void setDataSource(LocationDataSource source) {
        LocationMethod running = activeMethod;
        if (running != LocationMethod.NONE) {
            stopSources();
        }
        dataSource = source;
        if (running != LocationMethod.NONE) {
            startPositioning(running, false);
        }
    }

    private boolean requestProviderUpdates(LocationMethod method) {
        Context context = MapsEngine.getAppContext();
        if (context == null) {
            return false;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        boolean started = false;
        if (method == LocationMethod.GPS || method == LocationMethod.GPS_NETWORK) {
            started |= request(LocationManager.GPS_PROVIDER, gpsListener);
        }
        if (method == LocationMethod.NETWORK || method == LocationMethod.GPS_NETWORK) {
            started |= request(LocationManager.NETWORK_PROVIDER, networkListener);
        }
        return started;
    }

    private boolean request(String provider, LocationListener listener) {
        try {
            locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0f, listener, Looper.getMainLooper());
            return true;
        } catch (SecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private void stopSources() {
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(gpsListener);
                locationManager.removeUpdates(networkListener);
            } catch (SecurityException ignored) {
            }
        }
        if (dataSource != null && dataSourceStarted) {
            dataSource.stop();
            dataSourceStarted = false;
        }
    }

    private void deliver(LocationMethod method, Location location) {
        GeoPosition position = new GeoPosition(location);
        boolean matched = mapMatching;
        if (matched) {
            position = new MatchedGeoPosition(position);
        }
        synchronized (this) {
            lastPosition = position;
        }
        for (WeakReference<OnPositionChangedListener> ref : listeners) {
            OnPositionChangedListener listener = ref.get();
            if (listener == null) {
                listeners.remove(ref);
            } else {
                listener.onPositionUpdated(method, position, matched);
            }
        }
    }

    private void fixChanged(LocationMethod method, LocationStatus status) {
        for (WeakReference<OnPositionChangedListener> ref : listeners) {
            OnPositionChangedListener listener = ref.get();
            if (listener != null) {
                listener.onPositionFixChanged(method, status);
            }
        }
    }

    public void addPositionListener(WeakReference<OnPositionChangedListener> listener) {
        OnPositionChangedListener l = listener.get();
        if (l == null) {
            return;
        }
        for (WeakReference<OnPositionChangedListener> ref : listeners) {
            if (ref.get() == l) {
                return;
            }
        }
        listeners.add(listener);
    }

    public void removePositionListener(OnPositionChangedListener listener) {
        for (WeakReference<OnPositionChangedListener> ref : listeners) {
            OnPositionChangedListener l = ref.get();
            if (l == null || l == listener) {
                listeners.remove(ref);
            }
        }
    }

    private static GeoPosition invalidPosition() {
        return new GeoPosition(new GeoCoordinate(GeoPosition.UNKNOWN, GeoPosition.UNKNOWN));
    }

    public synchronized GeoPosition getPosition() {
        return lastPosition != null ? lastPosition : invalidPosition();
    }

    public synchronized GeoPosition getLastKnownPosition() {
        if (lastPosition != null) {
            return lastPosition;
        }
        Context context = MapsEngine.getAppContext();
        LocationManager lm = context != null ? (LocationManager) context.getSystemService(Context.LOCATION_SERVICE) : null;
        Location best = null;
        if (lm != null) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                } catch (SecurityException | IllegalArgumentException ignored) {
                }
            }
        }
        return best != null ? new GeoPosition(best) : invalidPosition();
    }

    /**
     * The known road (RoadElement.add) at the last fix, as the map's data would give it; null where no road is known (no map
     * data there) and before the first fix.
     */
    public synchronized RoadElement getRoadElement() {
        if (lastPosition == null) {
            return null;
        }
        return RoadElement.getRoadElement(lastPosition.getCoordinate(), null);
    }
}
