/*
 * Ignores both the leg and the results, and starts a new route calculation whose completion
 * AutoRouteStartAction handles.
 */
package app.routing;

import com.here.android.mpa.routing.RouteResult;

import java.util.List;


public final class AutoRouteResultCallback implements RouteManager2.RouteResultCallback {
    @Override
    public void onRouteResult(RouteSegment leg, List<RouteResult> results) {
        RouteManager2.runRouteCalculation(new AutoRouteStartAction());
    }
}
