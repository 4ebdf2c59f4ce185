// Stand-in for the HERE SDK's internal RoutePositionTracker (not served): a location data source that drives along a route's geometry
// at a fixed speed, one fix per second on the main looper, and stops at the end.
package com.nokia.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.LocationDataSource;
import com.here.android.mpa.common.PositioningManager;

import java.util.ArrayList;
import java.util.List;

public class RoutePositionTracker extends LocationDataSource {
    private static final long STEP_MS = 1000L;

    private final FTCRRouteImpl route;
    private List<GeoCoordinate> geometry;
    private final double speed;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PositioningManager.LocationMethod method;
    private int segment;
    private double offset;
    private boolean running;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            advance();
        }
    };

    /** Drives along the geometry of route at speed metres per second. */
    public RoutePositionTracker(FTCRRouteImpl route, int speed) {
        this.route = route;
        this.speed = speed;
    }

    /** Drives along points at speed metres per second. */
    public RoutePositionTracker(List<GeoCoordinate> points, double speed) {
        this.route = null;
        this.geometry = new ArrayList<>(points);
        this.speed = speed;
    }

    @Override
    public synchronized boolean start(PositioningManager.LocationMethod method) {
        if (geometry == null && route != null) {
            geometry = route.getGeometry();
        }
        if (geometry == null || geometry.isEmpty() || speed <= 0) {
            return false;
        }
        this.method = method;
        running = true;
        handler.post(step);
        return true;
    }

    @Override
    public synchronized void stop() {
        running = false;
        handler.removeCallbacks(step);
    }

    public synchronized boolean isRunning() {
        return running;
    }

    private void advance() {
        Location fix;
        boolean more;
        synchronized (this) {
            if (!running) {
                return;
            }
            GeoCoordinate from = geometry.get(segment);
            GeoCoordinate to = segment + 1 < geometry.size() ? geometry.get(segment + 1) : from;
            double length = from.distanceTo(to);
            double f = length > 0 ? Math.min(1, offset / length) : 1;
            fix = new Location("simulation");
            fix.setLatitude(from.getLatitude() + f * (to.getLatitude() - from.getLatitude()));
            fix.setLongitude(from.getLongitude() + f * (to.getLongitude() - from.getLongitude()));
            fix.setBearing((float) from.getHeading(to));
            fix.setAccuracy(5f);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            more = segment + 1 < geometry.size();
            fix.setSpeed(more ? (float) speed : 0f);
            // The next fix lies speed metres further on, across as many segment ends as needed.
            offset += speed * STEP_MS / 1000.0;
            while (segment + 1 < geometry.size() && offset >= geometry.get(segment).distanceTo(geometry.get(segment + 1))) {
                offset -= geometry.get(segment).distanceTo(geometry.get(segment + 1));
                segment++;
            }
            if (!more) {
                running = false;
            }
        }
        onLocationUpdated(method, fix);
        if (more) {
            handler.postDelayed(step, STEP_MS);
        }
    }
}
