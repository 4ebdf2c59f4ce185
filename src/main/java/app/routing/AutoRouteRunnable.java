/*
 * Inserts a selected search result as a stop into the route leg nearest to it, then recalculates
 * that leg in two parts for the car screen. run finds the leg and inserts the POI waypoint, then
 * calculates leg start to POI. Only when that result arrives does it calculate POI to leg end on
 * the original leg. That callback hands over to AutoRouteResultCallback, then
 * AutoRouteStartAction, and finally AutoRouteCallback or a direct showRoute.
 */
package app.routing;

import android.location.Location;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.routing.RouteWaypoint;

import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.auto.screens.search.PetrolSearchScreen;

import java.util.ArrayList;


public final class AutoRouteRunnable implements Runnable {
    public final PetrolSearchScreen.SearchSection searchResult;

    public AutoRouteRunnable(PetrolSearchScreen.SearchSection searchResult){
        super();
        this.searchResult = searchResult;
    }

    @Override
    public void run() {
        // The provider name only labels the Location; it carries just the search entry's
        // coordinates for the nearest-leg lookup.
        final Location refLoc = new Location("herePos");
        refLoc.setLatitude(searchResult.entry.getPosition().getLatitude());
        refLoc.setLongitude(searchResult.entry.getPosition().getLongitude());
        // Waypoints with state 3 are removed before the nearest leg is searched, so they are not
        // part of that search.
        RouteManager2.removeWaypointsWithState(3);
        final RouteSegment driveLeg = RouteManager2.findNearestLeg(refLoc, false, false);

        // coordinates of leg edges
        final GeoCoordinate legStart = new GeoCoordinate(driveLeg.start.point.getCoordinate());
        // Both leg edges are read before insertPoiWaypoint is called, and both route parts use
        // these values.
        final GeoCoordinate legEnd = new GeoCoordinate(driveLeg.end.point.getCoordinate());

        final RouteSegment leg1 = RouteManager2.insertPoiWaypoint(driveLeg, searchResult.station, searchResult.entry.getPosition());

        // first part: from the leg start to the selected position
        final ArrayList<RouteWaypoint> waypoints = new ArrayList<>(2);
        waypoints.add(new RouteWaypoint(legStart));
        waypoints.add(new RouteWaypoint(new GeoCoordinate(searchResult.entry.getPosition())));

        final androidx.car.app.CarContext carContext = PoibaseCarAppService.session.getCarContext();

        // sequential calculation of both parts
        RouteManager2.calculateRouteFromLocation(carContext, leg1, null, waypoints, (leg, results) -> {
            // The second part is built inside the first part's callback, so it only starts after
            // the start-to-POI result has arrived.
            ArrayList<RouteWaypoint> waypoints2 = new ArrayList<>(2);
            waypoints2.add(new RouteWaypoint(new GeoCoordinate(searchResult.entry.getPosition())));
            waypoints2.add(new RouteWaypoint(legEnd));
            // The car context is read from the session again when the callback fires, rather than
            // reusing the earlier value.
            final androidx.car.app.CarContext carContext2 = PoibaseCarAppService.session.getCarContext();
            RouteManager2.calculateRouteFromLocation(carContext2, driveLeg, null, waypoints2, new AutoRouteResultCallback());
        });
    }
}
