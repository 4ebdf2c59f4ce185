/*
 * Main-thread task that processLocation posts. It passes a location, its matched road element and
 * its route reference to the service's primary road listener. The field is read at run time, so a
 * listener detached in between is skipped.
 */
package de.calrenix.poibase.services;

import android.location.Location;

import com.here.android.mpa.common.RoadElement;

import app.routing.RouteManager;

public final class NavigationNotifier implements Runnable {

    private final PoiwarnerService service;
    private final Location location;
    private final RoadElement element;
    private final RouteManager.RouteElementRef match;

    public NavigationNotifier(Location location, RoadElement roadElement, RouteManager.RouteElementRef routeElementRef, PoiwarnerService poiwarnerService) {
        this.service = poiwarnerService;
        this.location = location;
        this.element = roadElement;
        this.match = routeElementRef;
    }

    @Override
    public final void run() {
        PoiwarnerService.RoadMatchListener listener = service.primaryRoadListener;
        if (listener != null) {
            listener.onRoadMatched(location, element, match);
        }
    }
}
