// Stand-in for the HERE SDK's GeoPosition (not served): a position fix (coordinate, heading, speed, accuracy, time); UNKNOWN marks missing values.
package com.here.android.mpa.common;

import android.location.Location;

import java.util.Date;

public class GeoPosition {
    public static final double UNKNOWN = 1.073741824E9;

    private final GeoCoordinate coordinate;
    private final double heading;
    private final double speed;
    private final float accuracy;
    private final Date timestamp;

    public GeoPosition(GeoCoordinate coordinate) {
        this(coordinate, UNKNOWN, UNKNOWN, (float) UNKNOWN, new Date());
    }

    /** Stand-in constructor: a position from one of Android's location fixes. */
    public GeoPosition(Location location) {
        this(new GeoCoordinate(location.getLatitude(), location.getLongitude(),
                        location.hasAltitude() ? location.getAltitude() : GeoCoordinate.UNKNOWN_ALTITUDE),
                location.hasBearing() ? location.getBearing() : UNKNOWN,
                location.hasSpeed() ? location.getSpeed() : UNKNOWN,
                location.hasAccuracy() ? location.getAccuracy() : (float) UNKNOWN,
                new Date(location.getTime() != 0 ? location.getTime() : System.currentTimeMillis()));
    }

    protected GeoPosition(GeoPosition other) {
        this(new GeoCoordinate(other.coordinate), other.heading, other.speed, other.accuracy, other.timestamp);
    }

    private GeoPosition(GeoCoordinate coordinate, double heading, double speed, float accuracy, Date timestamp) {
        this.coordinate = coordinate;
        this.heading = heading;
        this.speed = speed;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
    }

    public GeoCoordinate getCoordinate() { return coordinate; }
    /** Degrees clockwise from north, or UNKNOWN. */
    public double getHeading() { return heading; }
    /** Metres per second, or UNKNOWN. */
    public double getSpeed() { return speed; }
    public float getLongitudeAccuracy() { return accuracy; }
    public Date getTimestamp() { return timestamp; }

    public boolean isValid() {
        return coordinate != null && coordinate.isValid();
    }
}
