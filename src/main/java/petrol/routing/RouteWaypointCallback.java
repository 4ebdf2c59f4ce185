/*
 * Second step of the station-insert chain. After the leg-start-to-station route is calculated, it
 * calculates from the station to the original leg end on the segment returned by
 * insertPoiWaypoint, then hands the result to RouteCreatedCallback.
 */
package petrol.routing;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteWaypoint;

import app.routing.RouteManager2;
import app.routing.RouteSegment;

import java.util.ArrayList;
import java.util.List;

public final class RouteWaypointCallback implements RouteManager2.RouteResultCallback {
    final RouteCalculator outer;
    final private GeoCoordinate _waypoint2;
    final private RouteSegment _nearestLeg;

    public RouteWaypointCallback(RouteCalculator outer, GeoCoordinate _waypoint2, RouteSegment _nearestLeg) {
        this.outer = outer;
        this._waypoint2 = _waypoint2;
        this._nearestLeg = _nearestLeg;
    }

    @Override
    public void onRouteResult(RouteSegment _dummy, List<RouteResult> routeResults) {
        ArrayList<RouteWaypoint> waypoints1 = new ArrayList<RouteWaypoint>(2);
        // The waypoints run from the station to the end coordinate captured before the insertion.
        waypoints1.add(new RouteWaypoint(new GeoCoordinate(outer.outer.outer.nextStation.getPosition())));
        waypoints1.add(new RouteWaypoint(_waypoint2));

        RouteManager2.calculateRouteFromLocation(outer.outer.outer.activity, _nearestLeg, null, waypoints1, new RouteCreatedCallback(this));
    }
}
