package petrol.routing;

import com.here.android.mpa.routing.RouteResult;

import routing.LegPlanner;
import legs.RouteSegment;

import java.util.List;

public final class RouteDisplayCallback implements LegPlanner.RouteResultCallback {
    private final RouteDrawCallback outer;

    public RouteDisplayCallback(RouteDrawCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(RouteSegment obj, List<RouteResult> res) {
        // Shows the segment handed back by the recalculation; the results list is not read.
        LegPlanner.showRoute(outer.outer.outer.outer.outer.outer.activity, obj);
    }
}
