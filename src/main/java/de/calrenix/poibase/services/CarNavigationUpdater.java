/*
 * Main-thread task that processLocation posts when a route is active but the position matches no
 * route road and a car session is running. If a session exists, it asks RouteManager.calcCount
 * with the car context, the location and the distance moved since lastCoordinate. On true, it
 * tells the session's current navigation screen to refresh its route state.
 */
package de.calrenix.poibase.services;

import android.location.Location;

import androidx.car.app.Session;
import androidx.car.app.CarContext;

import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.auto.screens.NavigationScreen;

import geo.GeoPoint;

import app.routing.RouteManager;

import java.util.Objects;

/**
 * Feeds the running car-navigation session with the current position.
 */
public final class CarNavigationUpdater implements Runnable {

    private final Location location;
    private final int distance;

    public CarNavigationUpdater(Location location, int distance) {
        this.location = location;
        this.distance = distance;
    }

    @Override
    public void run() {
        Session session = PoibaseCarAppService.session;
        if (session != null) {
            CarContext carContext = session.getCarContext();
            // calcCount below is given this context, so a missing one throws here instead of being
            // passed on.
            Objects.requireNonNull(carContext);
            GeoPoint geoPoint = new GeoPoint(PoiwarnerService.lastCoordinate);
            if (RouteManager.calcCount(carContext, location, distance, geoPoint)) {
                NavigationScreen navigationScreen = PoibaseCarAppService.session.currentScreen;
                if (navigationScreen != null) {
                    navigationScreen.updateRouteState(true, true, null, null, null, null, 0, null, null, null, false);
                }
            }
        }
    }
}
