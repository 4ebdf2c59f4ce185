/*
 * Handles the answer to a confirmation dialog shown after a route calculation. A yes without
 * fallback marks the shared retried flag and recalculates the same plan on
 * RouteManager.coreRouter, with truck restrictions only penalised and no dynamic penalty. A yes
 * with fallback reports the stored points and error to the callback. A no hides the activity's
 * progress, resets the routing session, then reports the same result.
 */
package app.routing;

import android.content.Context;

import com.here.android.mpa.routing.CoreRouter;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RoutingError;

import de.calrenix.poibase.gui.BaseActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RouteRetryCallback2 implements ConfirmDialog.ConfirmListener {
    public final RouteManager.RouteCallback callback;
    public final boolean fallback;
    public final CoreRouter.Listener listener;
    public final List points;
    public final AtomicBoolean retried;
    public final RouteManager.RerouteMode resultCallback;
    public final RoutePlan routePlan;
    public final RoutingError routingError;
    public final Context ctx;

    public RouteRetryCallback2(boolean fallback, AtomicBoolean retried,
                               RoutePlan routePlan, RouteProgressListener listener,
                               RouteManager.RouteCallback routeCallback, Context context,
                               List list, RoutingError routingError,
                               RouteManager.RerouteMode rerouteMode) {
        this.fallback = fallback;
        this.retried = retried;
        this.routePlan = routePlan;
        this.listener = listener;
        this.callback = routeCallback;
        this.ctx = context;
        this.points = list;
        this.routingError = routingError;
        this.resultCallback = rerouteMode;
    }

    @Override
    public void onPositive(Boolean val) {
        if (!this.fallback) {
            // Set before the plan and router checks, so it is true even when no retry starts.
            this.retried.set(true);
            // With a null plan or no stored router, nothing is recalculated and no callback is
            // made.
            if (this.routePlan != null && RouteManager.coreRouter != null) {
                RouteOptions routeOptions = this.routePlan.getRouteOptions();
                routeOptions.setTruckRestrictionsMode(RouteOptions.TruckRestrictionsMode.PENALIZE_VIOLATIONS);
                // Clearing the dynamic penalty drops the road penalties RouteCalculationTask gave
                // this router, so the retry relies on the truck restriction mode alone.
                RouteManager.coreRouter.setDynamicPenalty(null);
                this.routePlan.setRouteOptions(routeOptions);
                // The same listener gets the retry's progress and results, which again go to
                // handleRouteResults.
                RouteManager.coreRouter.calculateRoute(this.routePlan, this.listener);
                return;
            }
            return;
        }
        if (this.callback != null) {
            this.callback.onResult(this.ctx, this.points,
                    this.routingError, this.resultCallback);
        }
    }

    @Override
    public void onNegative(Boolean val) {
        if (this.ctx instanceof BaseActivity) {
            ((BaseActivity) this.ctx).showProgress(false);
        }
        // The reset runs before the callback is told of the result.
        RouteManager.resetSession(this.ctx,
                true, true, true, null);
        if (this.callback != null) {
            this.callback.onResult(this.ctx, this.points,
                    this.routingError, this.resultCallback);
        }
    }
}
