// Stand-in for the HERE SDK's internal IsolineRouterImpl (not served): with no road network, an isoline is the circle reachable as the
// crow flies: radius = the range in metres, or the range in seconds at the transport mode's speed; one isoline per range, reported on
// the main looper.
package com.nokia.maps;

import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolygon;
import com.here.android.mpa.isoline.Isoline;

import com.here.android.mpa.isoline.IsolineError;
import com.here.android.mpa.isoline.IsolinePlan;
import com.here.android.mpa.isoline.IsolineRouter;
import com.here.android.mpa.routing.RouteWaypoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IsolineRouterImpl {
    static NativeObjectCache<IsolineRouter, IsolineRouterImpl> cache;
    static TypeConverter<IsolineRouter, IsolineRouterImpl> converter;

    private static final int CIRCLE_POINTS = 36;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IsolineRouter.Connectivity connectivity = IsolineRouter.Connectivity.DEFAULT;
    private Runnable pending;

    public static void setAccessors(NativeObjectCache<IsolineRouter, IsolineRouterImpl> c, TypeConverter<IsolineRouter, IsolineRouterImpl> t) {
        cache = c;
        converter = t;
    }

    public synchronized void calculateIsoline(IsolinePlan plan, final IsolineRouter.Listener listener) {
        RouteWaypoint center = plan.getStart() != null ? plan.getStart() : plan.getDestination();
        final List<Isoline> isolines = new ArrayList<>();
        final IsolineError error;
        if (center == null || plan.getRanges().isEmpty() || plan.getRangeType() == IsolinePlan.RangeType.UNDEFINED) {
            error = IsolineError.INVALID_PARAMETERS;
        } else {
            double speed = plan.getRouteOptions() != null ? plan.getRouteOptions().getSpeed() : 1;
            for (int range : plan.getRanges()) {
                double radius = plan.getRangeType() == IsolinePlan.RangeType.DISTANCE ? range : range * speed;
                isolines.add(new Isoline(new IsolineImpl(Collections.singletonList(circle(center.getOriginalPosition(), radius)),
                        Collections.<Isoline.IsolineComponentConnection>emptyList())));
            }
            error = IsolineError.NONE;
        }
        pending = new Runnable() {
            @Override
            public void run() {
                synchronized (IsolineRouterImpl.this) {
                    pending = null;
                }
                listener.onCalculateIsolineFinished(isolines, error);
            }
        };
        handler.post(pending);
    }

    private static GeoPolygon circle(GeoCoordinate center, double radius) {
        GeoPolygon polygon = new GeoPolygon();
        double dLat = Math.toDegrees(radius / 6371008.8);
        double dLon = dLat / Math.max(1e-9, Math.cos(Math.toRadians(center.getLatitude())));
        for (int i = 0; i < CIRCLE_POINTS; i++) {
            double a = 2 * Math.PI * i / CIRCLE_POINTS;
            polygon.add(new GeoCoordinate(center.getLatitude() + dLat * Math.cos(a), center.getLongitude() + dLon * Math.sin(a)));
        }
        return polygon;
    }

    public synchronized void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    public synchronized boolean isBusy() {
        return pending != null;
    }

    public IsolineRouter.Connectivity getConnectivity() {
        return connectivity;
    }

    /**
     * The connectivity is only stored: calculateIsoline never reads it, so every setting yields
     * the same circles in this stub, unlike the HERE SDK, where the connectivity picks whether the
     * isoline is calculated online or offline.
     */
    public void setConnectivity(IsolineRouter.Connectivity connectivity) {
        this.connectivity = connectivity;
    }
}
