package petrol.routing;

import android.location.Location;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.routing.RouteWaypoint;

import routing.LegPlanner;
import legs.RouteSegment;

import java.util.ArrayList;

/**
 * Worker step. It removes state-3 waypoints, takes the leg nearest the station, inserts the
 * station as a POI waypoint, then calculates leg start to station. RouteWaypointCallback handles
 * the rest.
 */
public final class RouteCalculator implements Runnable {
    final RouteStartListener outer;

    public RouteCalculator(RouteStartListener outer) {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        Location hereLocation = new Location ("herePos");
        hereLocation.setLatitude(outer.outer.nextStation.getPosition().getLatitude());
        hereLocation.setLongitude(outer.outer.nextStation.getPosition().getLongitude());
        LegPlanner.removeWaypointsWithState(3);
        RouteSegment nearestLeg = LegPlanner.findNearestLeg(hereLocation, false, false);

        // Both leg ends are copied before insertPoiWaypoint is called, so the two new routes use
        // the coordinates as they were.
        GeoCoordinate waypoint2 = new GeoCoordinate(nearestLeg.endWaypoint.position.getCoordinate());
        GeoCoordinate waypoint1 = new GeoCoordinate(nearestLeg.startWaypoint.position.getCoordinate());

        // mark selected price as POI
        RouteSegment _nearestLeg = LegPlanner.insertPoiWaypoint(nearestLeg, outer.outer.nextStation.resolveWaypoint(), outer.outer.nextStation.getPosition());

        ArrayList<RouteWaypoint> _waypoints = new ArrayList<>(2);
        _waypoints.add(new RouteWaypoint(waypoint1));
        _waypoints.add(new RouteWaypoint(new GeoCoordinate(outer.outer.nextStation.getPosition())));

        LegPlanner.calculateRouteFromLocation(outer.outer.activity, nearestLeg, null, _waypoints
                , new RouteWaypointCallback(this, waypoint2, _nearestLeg));
    }
}
