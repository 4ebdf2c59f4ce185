/*
 * Waits one second on a background thread, then turns the best known location into a map
 * coordinate and asks the map loader which map package covers it. A MapPackageListener is
 * registered before the request, so the answer reaches it and decides which offline dialog, if
 * any, is shown.
 */
package de.calrenix.poibase.auto.screens;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.odml.MapLoader;

import de.calrenix.poibase.services.PoiwarnerService;

import app.routing.AppUtils;
import app.routing.GeoUtils;

import java.util.concurrent.atomic.AtomicInteger;

public final class MapLookupTask implements Runnable {
    public final NavigationScreen screen;

    public MapLookupTask(NavigationScreen navigationScreen) {
        this.screen = navigationScreen;
    }

    @Override
    public final void run() {
        AtomicInteger threadCounter = AppUtils.idCounter;
        long delay = 1000;
        try {
            Thread.sleep(delay);
        } catch (Exception ignored) {
        }
        GeoCoordinate coordinate = GeoUtils.toGeoCoordinate(PoiwarnerService.getBestLocation());
        // Without a position no lookup is made, so no dialog follows.
        if (coordinate != null) {
            MapLoader.getInstance().addMapPackageAtCoordinateListener(new MapPackageListener(this));
            MapLoader.getInstance().getMapPackageAtCoordinate(coordinate);
        }
    }
}
