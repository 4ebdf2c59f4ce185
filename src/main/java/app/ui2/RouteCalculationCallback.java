/*
 * Bridges RouteManager's route-calculation callbacks to the navigation screen: once a route result
 * arrives, the next leg from RouteManager2 is handed to RouteActivity.startNavigation with the
 * stored activity.
 */
package app.ui2;

import android.content.Context;

import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RoutingError;

import app.routing.RouteSegment;
import app.routing.RouteManager;
import app.routing.RouteManager2;
import de.calrenix.poibase.gui.RouteActivity;

import java.util.List;

/**
 * Progress is ignored. Every completion applies RouteManager2.findNextLeg(true) to the
 * activity, whatever the results, error or request.
 */
public final class RouteCalculationCallback implements RouteManager.RouteCallback {
    /**
     * Passed to RouteActivity.startNavigation on every result.
     */
    public final RouteActivity activity;

    @Override
    public final void onProgress(int percentage) {
    }

    @Override
    public final void onResult(Context ctx, List<RouteResult> results, RoutingError error, RouteManager.RerouteMode request) {
        // The true argument goes to findNextLeg unchanged, whatever the request mode was.
        RouteSegment s = RouteManager2.findNextLeg(true);
        RouteActivity.startNavigation(this.activity, s);
    }

    public RouteCalculationCallback(RouteActivity activity) {
        this.activity = activity;
    }
}
