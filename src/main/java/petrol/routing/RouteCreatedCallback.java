/*
 * Third step of the station-insert chain. Once the station-to-leg-end route is computed, it hides
 * the progress indicator and runs the route calculation, and RouteDrawCallback then picks which
 * leg to show.
 */
package petrol.routing;

import com.here.android.mpa.routing.RouteResult;

import app.routing.RouteManager2;
import app.routing.RouteSegment;

import java.util.List;

public final class RouteCreatedCallback implements RouteManager2.RouteResultCallback {
    final RouteWaypointCallback outer;

    public RouteCreatedCallback(RouteWaypointCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onRouteResult(RouteSegment _obj, List<RouteResult> _res) {
        outer.outer.outer.outer.activity.showProgress(false);

        RouteManager2.runRouteCalculation(new RouteDrawCallback(this));
    }
}
