// Stand-in for the HERE SDK's GeoBoundingBox (not served): a north-west/south-east box with real contains, merge, centre and sizes in metres.
package com.here.android.mpa.common;

public class GeoBoundingBox {
    private double top, left, bottom, right;

    public GeoBoundingBox(GeoCoordinate topLeft, GeoCoordinate bottomRight) {
        top = topLeft.getLatitude();
        left = topLeft.getLongitude();
        bottom = bottomRight.getLatitude();
        right = bottomRight.getLongitude();
    }

    /** A box of width x height metres around center. */
    public GeoBoundingBox(GeoCoordinate center, float width, float height) {
        double halfLat = Math.toDegrees(height / 2.0 / GeoCoordinate.EARTH_RADIUS);
        double halfLon = lonDegrees(width / 2.0, center.getLatitude());
        top = Math.min(90, center.getLatitude() + halfLat);
        bottom = Math.max(-90, center.getLatitude() - halfLat);
        left = center.getLongitude() - halfLon;
        right = center.getLongitude() + halfLon;
    }

    private static double lonDegrees(double metres, double latitude) {
        double c = Math.cos(Math.toRadians(latitude));
        return c < 1e-9 ? 180 : Math.toDegrees(metres / (GeoCoordinate.EARTH_RADIUS * c));
    }

    public GeoCoordinate getTopLeft() { return new GeoCoordinate(top, left); }
    public GeoCoordinate getBottomRight() { return new GeoCoordinate(bottom, right); }

    public void setTopLeft(GeoCoordinate c) {
        top = c.getLatitude();
        left = c.getLongitude();
    }

    public void setBottomRight(GeoCoordinate c) {
        bottom = c.getLatitude();
        right = c.getLongitude();
    }

    public GeoCoordinate getCenter() {
        return new GeoCoordinate((top + bottom) / 2.0, (left + right) / 2.0);
    }

    public boolean contains(GeoCoordinate c) {
        double lat = c.getLatitude(), lon = c.getLongitude();
        return lat <= top && lat >= bottom && lon >= left && lon <= right;
    }

    /** Width in metres, measured along the centre latitude. */
    public double getWidth() {
        return new GeoCoordinate((top + bottom) / 2.0, left).distanceTo(new GeoCoordinate((top + bottom) / 2.0, right));
    }

    /** Height in metres. */
    public double getHeight() {
        return new GeoCoordinate(top, left).distanceTo(new GeoCoordinate(bottom, left));
    }

    /** Area in square metres. */
    public double getAreaSize() {
        return getWidth() * getHeight();
    }

    /** Grows the box by width and height metres in total, half on each side. */
    public void expand(float width, float height) {
        double halfLat = Math.toDegrees(height / 2.0 / GeoCoordinate.EARTH_RADIUS);
        double halfLon = lonDegrees(width / 2.0, (top + bottom) / 2.0);
        top = Math.min(90, top + halfLat);
        bottom = Math.max(-90, bottom - halfLat);
        left -= halfLon;
        right += halfLon;
    }

    /** Returns a new box that covers this box and other; this box is left unchanged. */
    public GeoBoundingBox merge(GeoBoundingBox other) {
        if (other == null) {
            return new GeoBoundingBox(getTopLeft(), getBottomRight());
        }
        return new GeoBoundingBox(new GeoCoordinate(Math.max(top, other.top), Math.min(left, other.left)),
                new GeoCoordinate(Math.min(bottom, other.bottom), Math.max(right, other.right)));
    }

    /** Grows the box (never shrinks it) so that center becomes its centre. */
    public void resizeToCenter(GeoCoordinate center) {
        double halfLat = Math.max(Math.abs(top - center.getLatitude()), Math.abs(center.getLatitude() - bottom));
        double halfLon = Math.max(Math.abs(right - center.getLongitude()), Math.abs(center.getLongitude() - left));
        top = Math.min(90, center.getLatitude() + halfLat);
        bottom = Math.max(-90, center.getLatitude() - halfLat);
        left = center.getLongitude() - halfLon;
        right = center.getLongitude() + halfLon;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GeoBoundingBox)) return false;
        GeoBoundingBox b = (GeoBoundingBox) o;
        return top == b.top && left == b.left && bottom == b.bottom && right == b.right;
    }

    @Override
    public int hashCode() {
        return getTopLeft().hashCode() * 31 + getBottomRight().hashCode();
    }

    @Override
    public String toString() {
        return "GeoBoundingBox(" + getTopLeft() + ", " + getBottomRight() + ")";
    }
}
