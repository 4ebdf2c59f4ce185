package petrol.routing;

import android.content.Context;

import app.routing.RouteManager;

import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RoutingError;

import java.util.List;

/**
 * Forwards a finished route calculation to the owner; progress updates are ignored.
 */
public final class RouteCalcCallback implements RouteManager.RouteCallback {
    public final PetrolRouteSelector.RouteResultListener callback;
    public final PetrolRouteSelector owner;

    public RouteCalcCallback(PetrolRouteSelector owner, PetrolRouteSelector.RouteResultListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onProgress(int progress) {
    }

    @Override
    public final void onResult(Context context, List<RouteResult> results, RoutingError error, RouteManager.RerouteMode mode) {
        // The passed error and mode are not consulted: results are always shown with RerouteMode.NO, and
        // chooseRoute always follows with the stored listener.
        RouteManager.showRouteResults(context, results, RouteManager.RerouteMode.NO, false);
        this.owner.chooseRoute(this.callback);
    }
}
