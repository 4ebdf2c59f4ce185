/*
 * Runnable that shows the same retry-or-cancel dialog as after a failed route calculation, but
 * shows no toast on cancel. Repeat restarts RouteManager.calculateRouteWithRetry with the stored
 * plan, route type, modes, handler and toll setting, the error reset to NONE and null waypoints.
 * Cancel passes the stored error, waypoints and reroute mode to the route callback.
 */
package app.routing;

import android.content.Context;

import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RoutingError;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import java.util.List;

public final class RouteErrorDialog implements Runnable {

    public final Context context;
    public final RoutePlan plan;
    public final RouteManager.RouteCallback handler;
    public final RouteManager.RerouteMode callback;
    public final boolean avoidTolls;
    public final List waypoints;
    public final RoutingError error;
    public final int routeType;

    public RouteErrorDialog(final int routeType, final Context context, final RoutePlan plan, final RoutingError error,
                            final RouteManager.RerouteMode callback, final RouteManager.RouteCallback handler,
                            final List waypoints, final boolean avoidTolls) {
        this.context = context;
        this.plan = plan;
        this.routeType = routeType;
        this.handler = handler;
        this.callback = callback;
        this.avoidTolls = avoidTolls;
        this.waypoints = waypoints;
        this.error = error;
    }

    @Override
    public void run() {
        final String message = PoibaseApp.getInstance().getString(R.string.routeCalcFailedCheckInternet);
        final ConfirmDialog dialog = new ConfirmDialog(context, message, 2);
        dialog.yesText = PoibaseApp.getInstance().getString(R.string.repeat);
        dialog.noText = PoibaseApp.getInstance().getString(R.string.cancel);

        dialog.listener = new ConfirmDialog.ConfirmListener() {

            @Override
            public void onNegative(Boolean result) {
                // Without a handler, cancel does nothing beyond closing the choice.
                if (handler != null) {
                    handler.onResult(context, waypoints, error, callback);
                }

                error.name();
            }

            @Override
            public void onPositive(Boolean result) {
                RouteManager.calculateRouteWithRetry(routeType, context, plan, RoutingError.NONE,
                    callback, handler, null, avoidTolls);
            }
        };

        dialog.show();
    }
}
