/*
 * Final step when no next leg was found. It shows the segment recalculated from the current
 * location on the activity reached through the chain of outer references.
 */
package petrol.routing;

import com.here.android.mpa.routing.RouteResult;

import app.routing.RouteManager2;
import app.routing.RouteSegment;

import java.util.List;

public final class RouteDisplayCallback implements RouteManager2.RouteResultCallback {
    private final RouteDrawCallback outer;

    public RouteDisplayCallback(RouteDrawCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onRouteResult(RouteSegment obj, List<RouteResult> res) {
        RouteManager2.showRoute(outer.outer.outer.outer.outer.outer.activity, obj);
    }
}
