package app.routing;

import com.here.android.mpa.routing.RoutingError;

/**
 * Runs on a worker thread with the result of the car screen: a {@code true}
 * result calculates the route again, anything else reports the routing error.
 */
public final class RouteResultRunnable implements Runnable {

    public final RouteResultCallback callback;
    public final Object result;

    public RouteResultRunnable(final RouteResultCallback callback, final Object result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        // A null result counts as rejection; a non-null result must be a Boolean or the cast
        // throws ClassCastException.
        if (result != null && ((Boolean) result).booleanValue()) {
            RouteManager.coreRouter.calculateRoute(callback.outer.plan, new RouteProgressListener(callback.outer.context, callback.outer.plan, callback.outer.routeType,
                callback.outer.handler, callback.outer.callback, callback.outer.avoidTolls, null));
        } else {
            // Set before handleRouteResults so it sees the value 2, as in
            // RouteRetryCallback.onNegative.
            RouteManager.retryState = 2;
            RouteManager.handleRouteResults(callback.outer.routeType, callback.outer.context, callback.outer.fallbackPlan, RoutingError.INVALID_OPERATION,
                callback.outer.callback, callback.outer.handler, callback.outer.waypoints, callback.outer.avoidTolls);
        }
    }
}
