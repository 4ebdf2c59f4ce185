/*
 * Confirm listener for a routing retry question. Accepting recalculates the stored plan on a new
 * thread through RouteManager.coreRouter, with a fresh RouteProgressListener. Declining sets
 * RouteManager.retryState to 2 and then, on a new thread, reports INVALID_OPERATION for the
 * fallback plan through handleRouteResults. It holds two plans, plan for the retry and
 * fallbackPlan for the error path, along with the route type, modes, handler, waypoints and toll
 * option that both branches reuse.
 */
package app.routing;

import android.content.Context;

import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RoutingError;

import java.util.List;

public final class RouteRetryCallback implements ConfirmDialog.ConfirmListener {

    public final RoutePlan plan;
    public final Context context;
    public final RouteManager.RouteCallback handler;
    public final RouteManager.RerouteMode callback;
    public final boolean avoidTolls;
    public final List waypoints;
    public final RoutePlan fallbackPlan;
    public final int routeType;

    public RouteRetryCallback(final int routeType, final Context context, final RoutePlan plan,
                              final RoutePlan fallbackPlan, final RouteManager.RerouteMode callback,
                              final RouteManager.RouteCallback handler, final List waypoints, final boolean avoidTolls) {
        this.plan = plan;
        this.context = context;
        this.routeType = routeType;
        this.handler = handler;
        this.callback = callback;
        this.avoidTolls = avoidTolls;
        this.waypoints = waypoints;
        this.fallbackPlan = fallbackPlan;
    }

    @Override
    public void onPositive(final Boolean accepted) {
        // Calculation runs on its own thread, so the dialog callback returns at once.
        final Thread routingThread = new Thread(new Runnable() {

            @Override
            public void run() {
                RouteManager.coreRouter.calculateRoute(plan, new RouteProgressListener(context, plan, routeType,
                    handler, callback, avoidTolls, null));
            }
        });

        routingThread.start();
    }

    @Override
    public void onNegative(final Boolean result) {
        // Set before the error handler runs so handleRouteResults already sees the value 2.
        RouteManager.retryState = 2;

        // The thread is started after retryState is written, and Thread.start guarantees the new
        // thread sees the value 2.
        final Thread routingThread = new Thread(new Runnable() {

            @Override
            public void run() {
                RouteManager.handleRouteResults(routeType, context, fallbackPlan, RoutingError.INVALID_OPERATION,
                    callback, handler, waypoints, avoidTolls);
            }
        });

        routingThread.start();
    }
}
