/*
 * Main-thread task that processLocation posts with the snapped position, an int passed in as
 * distance, and the location. It first runs RouteManager2.checkArrival. If a previous coordinate
 * exists, it hands RouteManager.calcCount the distance moved since that coordinate. When calcCount
 * returns true, both announced-maneuver indices are reset to -1, so later maneuvers can be spoken
 * again.
 */
package de.calrenix.poibase.services;

import android.location.Location;

import com.here.android.mpa.common.GeoCoordinate;

import de.calrenix.poibase.app.PoibaseApp;

import geo.GeoPoint;

import app.routing.RouteManager;
import app.routing.RouteManager2;

/**
 * Checks the arrival on the active route and resets the maneuver announcements when needed.
 */
public final class AutoRouteRefresher implements Runnable {

    private final GeoCoordinate coordinate;
    private final int distance;
    private final Location location;

    public AutoRouteRefresher(GeoCoordinate coordinate, int distance, Location location) {
        this.coordinate = coordinate;
        this.distance = distance;
        this.location = location;
    }

    @Override
    public void run() {
        PoibaseApp poibaseApp = PoibaseApp.getInstance();
        GeoCoordinate geoCoordinate = this.coordinate;
        RouteManager2.checkArrival(geoCoordinate, this.distance, poibaseApp);
        GeoCoordinate previousCoordinate = PoiwarnerService.lastCoordinate;
        if (previousCoordinate != null) {
            // Straight-line meters from the stored previous coordinate to this position, truncated
            // to int.
            int distanceTo = (int) previousCoordinate.distanceTo(geoCoordinate);
            GeoPoint geoPoint = new GeoPoint(PoiwarnerService.lastCoordinate);
            if (RouteManager.calcCount(null, this.location, distanceTo, geoPoint)) {
                PoiwarnerService.currentAnnouncedIndex = -1;
                PoiwarnerService.lastAnnouncedIndex = -1;
            }
        }
    }
}
