package petrol.routing;

import com.here.android.mpa.routing.RouteResult;

import routing.LegPlanner;
import legs.RouteSegment;

import java.util.List;

public final class RouteCreatedCallback implements LegPlanner.RouteResultCallback {
    final RouteWaypointCallback outer;

    public RouteCreatedCallback(RouteWaypointCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(RouteSegment _obj, List<RouteResult> _res) {
        // Hides the progress shown by RouteStartListener after both halves, then runs the full
        // calculation.
        outer.outer.outer.outer.activity.showProgress(false);

        LegPlanner.runRouteCalculation(new RouteDrawCallback(this));
    }
}
