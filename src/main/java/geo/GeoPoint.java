package geo;

import android.location.Location;

import com.here.android.mpa.common.GeoCoordinate;

/**
 * A geographic position held as an Android Location; a point made from no coordinate holds none.
 */
public final class GeoPoint {
    public final Location location;

    public GeoPoint(final double latitude, final double longitude) {
        this.location = new Location("GeoPoint");
        this.location.setLatitude(latitude);
        this.location.setLongitude(longitude);
    }

    public GeoPoint(final GeoCoordinate coordinate) {
        if (coordinate == null) {
            this.location = null;
        } else {
            this.location = new Location("GeoPoint");
            this.location.setLatitude(coordinate.getLatitude());
            this.location.setLongitude(coordinate.getLongitude());
        }
    }

    public GeoPoint(final GeoPoint other) {
        this.location = other == null || other.location == null ? null : new Location(other.location);
    }

    /** The position as a map coordinate, or null when the point holds none. */
    public GeoCoordinate getCoordinate() {
        return location == null ? null : new GeoCoordinate(location.getLatitude(), location.getLongitude());
    }
}
