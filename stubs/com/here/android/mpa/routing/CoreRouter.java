// Stand-in for the HERE SDK's CoreRouter (not served): answers a route request on the main looper (progress 0, 50, 100, then the
// result) with one Route through the plan's waypoints (see Route), whose legs become known roads (RoadElement.add) so that
// positions on the route are matched to them; fewer than two waypoints give INVALID_PARAMETERS.
package com.here.android.mpa.routing;

import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.RoadElement;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class CoreRouter implements Router<List<RouteResult>, RoutingError> {
    public enum Connectivity {
        DEFAULT, ONLINE, OFFLINE
    }

    public interface Listener extends Router.Listener<List<RouteResult>, RoutingError> {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Connectivity connectivity = Connectivity.DEFAULT;
    private DynamicPenalty dynamicPenalty = new DynamicPenalty();
    private int running;

    public CoreRouter() {
    }

    @Override
    public void calculateRoute(RoutePlan plan, final Router.Listener<List<RouteResult>, RoutingError> listener) {
        final List<RouteResult> results = new ArrayList<>();
        final RoutingError error;
        if (plan == null || plan.getWaypointCount() < 2) {
            error = RoutingError.INVALID_PARAMETERS;
        } else {
            Route route = new Route(plan);
            for (RouteElement element : route.getRouteElements().getElements()) {
                RoadElement.add(element.getRoadElement());
            }
            results.add(new RouteResult(route, EnumSet.noneOf(RouteResult.ViolatedOption.class)));
            error = RoutingError.NONE;
        }
        synchronized (this) {
            running++;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(0);
                listener.onProgress(50);
                listener.onProgress(100);
                synchronized (CoreRouter.this) {
                    running--;
                }
                listener.onCalculateRouteFinished(results, error);
            }
        });
    }

    public synchronized boolean isBusy() {
        return running > 0;
    }

    public void setConnectivity(Connectivity connectivity) {
        this.connectivity = connectivity;
    }

    public Connectivity getConnectivity() {
        return connectivity;
    }

    public DynamicPenalty getDynamicPenalty() {
        return dynamicPenalty;
    }

    public void setDynamicPenalty(DynamicPenalty penalty) {
        this.dynamicPenalty = penalty;
    }
}
