package tasks;

import android.location.Location;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;

import de.calrenix.poibase.auto.map.RouteMapView;

/**
 * Start-location task of a new car map: centres it on the start location, applies the car's day or
 * night scheme and draws the current route (restoring the last route on start).
 */
public final class LocationTask implements Runnable {
    public final RouteMapView renderState;
    public final Location location;

    public LocationTask(RouteMapView renderState, Location location) {
        this.renderState = renderState;
        this.location = location;
    }

    @Override
    public final void run() {
        if (renderState.map == null) {
            return;
        }
        if (location != null) {
            renderState.map.setCenter(new GeoCoordinate(location.getLatitude(), location.getLongitude()), Map.Animation.NONE);
        }
        renderState.updateMapScheme();
        renderState.refreshRoutes(false);
    }
}
