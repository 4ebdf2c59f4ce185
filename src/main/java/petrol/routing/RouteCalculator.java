/*
 * Runs on its own thread when a station is chosen while the route has several waypoints. It finds
 * the leg nearest the station, inserts the station as a POI waypoint and calculates the route from
 * that leg's start to the station. RouteWaypointCallback continues with the station-to-leg-end
 * part. The station and activity are reached through RouteStartListener and SectionClickListener.
 */
package petrol.routing;

import android.location.Location;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.routing.RouteWaypoint;

import app.routing.RouteManager2;
import app.routing.RouteSegment;

import java.util.ArrayList;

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
        // Waypoints with state 3 are removed first, so the nearest leg is searched without them.
        RouteManager2.removeWaypointsWithState(3);
        RouteSegment nearestLeg = RouteManager2.findNearestLeg(hereLocation, false, false);

        // The leg's end and start are captured before the station is inserted. The start begins
        // this calculation, and the end is passed on for the second half.
        GeoCoordinate waypoint2 = new GeoCoordinate(nearestLeg.end.point.getCoordinate());
        GeoCoordinate waypoint1 = new GeoCoordinate(nearestLeg.start.point.getCoordinate());

        // mark selected price as POI
        RouteSegment _nearestLeg = RouteManager2.insertPoiWaypoint(nearestLeg, outer.outer.nextStation.resolveWaypoint(), outer.outer.nextStation.getPosition());

        ArrayList<RouteWaypoint> _waypoints = new ArrayList<>(2);
        _waypoints.add(new RouteWaypoint(waypoint1));
        _waypoints.add(new RouteWaypoint(new GeoCoordinate(outer.outer.nextStation.getPosition())));

        RouteManager2.calculateRouteFromLocation(outer.outer.activity, nearestLeg, null, _waypoints
                , new RouteWaypointCallback(this, waypoint2, _nearestLeg));
    }
}
