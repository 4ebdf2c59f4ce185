// Stand-in for the HERE SDK's GeoCoordinate (not served): a WGS84 point with great-circle distance and heading.
package com.here.android.mpa.common;

public class GeoCoordinate {
    /** Value the SDK uses for an unknown altitude (and other unknown values). */
    public static final double UNKNOWN_ALTITUDE = 1.073741824E9;
    static final double EARTH_RADIUS = 6371008.8;

    private double latitude;
    private double longitude;
    private double altitude;

    public GeoCoordinate(double latitude, double longitude) {
        this(latitude, longitude, UNKNOWN_ALTITUDE);
    }

    public GeoCoordinate(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public GeoCoordinate(GeoCoordinate other) {
        this(other.latitude, other.longitude, other.altitude);
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public double getAltitude() { return altitude; }
    /**
     * This stub has no setLatitude, unlike the HERE SDK class, which offers one, so here latitude
     * can only be set through a constructor.
     */
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public void setAltitude(double altitude) { this.altitude = altitude; }

    public boolean isValid() {
        return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
    }

    /** Great-circle (haversine) distance in metres. */
    public double distanceTo(GeoCoordinate other) {
        double p1 = Math.toRadians(latitude), p2 = Math.toRadians(other.latitude);
        double dp = p2 - p1, dl = Math.toRadians(other.longitude - longitude);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Initial great-circle bearing towards other, in degrees clockwise from north (0..360). */
    public double getHeading(GeoCoordinate other) {
        double p1 = Math.toRadians(latitude), p2 = Math.toRadians(other.latitude);
        double dl = Math.toRadians(other.longitude - longitude);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
    }

    /** The point reached from here after distance metres on the given bearing (degrees). */
    GeoCoordinate offset(double bearing, double distance) {
        double d = distance / EARTH_RADIUS, b = Math.toRadians(bearing);
        double p1 = Math.toRadians(latitude), l1 = Math.toRadians(longitude);
        double p2 = Math.asin(Math.sin(p1) * Math.cos(d) + Math.cos(p1) * Math.sin(d) * Math.cos(b));
        double l2 = l1 + Math.atan2(Math.sin(b) * Math.sin(d) * Math.cos(p1), Math.cos(d) - Math.sin(p1) * Math.sin(p2));
        double lon = (Math.toDegrees(l2) + 540.0) % 360.0 - 180.0;
        return new GeoCoordinate(Math.toDegrees(p2), lon, altitude);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GeoCoordinate)) return false;
        GeoCoordinate g = (GeoCoordinate) o;
        return Double.compare(latitude, g.latitude) == 0 && Double.compare(longitude, g.longitude) == 0
                && Double.compare(altitude, g.altitude) == 0;
    }

    @Override
    public int hashCode() {
        long h = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        return (int) (h ^ (h >>> 32));
    }

    @Override
    public String toString() {
        return "GeoCoordinate(" + latitude + ", " + longitude + (altitude != UNKNOWN_ALTITUDE ? ", " + altitude : "") + ")";
    }
}
