// Stand-in for the HERE SDK's GeoPolyline (not served): an ordered list of points with real nearest point/index and bounding box.
package com.here.android.mpa.common;

import java.util.ArrayList;
import java.util.List;

public class GeoPolyline {
    private final List<GeoCoordinate> points = new ArrayList<>();

    public GeoPolyline() {
    }

    public GeoPolyline(List<GeoCoordinate> points) {
        this.points.addAll(points);
    }

    public void add(GeoCoordinate point) {
        points.add(point);
    }

    public void add(List<GeoCoordinate> more) {
        points.addAll(more);
    }

    public List<GeoCoordinate> getAllPoints() {
        return new ArrayList<>(points);
    }

    public int getNumberOfPoints() {
        return points.size();
    }

    public GeoCoordinate getPoint(int index) {
        return points.get(index);
    }

    /** The box around all points, or null for an empty line. */
    public GeoBoundingBox getBoundingBox() {
        if (points.isEmpty()) {
            return null;
        }
        double top = -90, bottom = 90, left = 180, right = -180;
        for (GeoCoordinate p : points) {
            top = Math.max(top, p.getLatitude());
            bottom = Math.min(bottom, p.getLatitude());
            left = Math.min(left, p.getLongitude());
            right = Math.max(right, p.getLongitude());
        }
        return new GeoBoundingBox(new GeoCoordinate(top, left), new GeoCoordinate(bottom, right));
    }

    /** Index of the vertex nearest to c, or -1 for an empty line. */
    public int getNearestIndex(GeoCoordinate c) {
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < points.size(); i++) {
            double d = points.get(i).distanceTo(c);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    /** The point on the line (vertices and the segments between them) nearest to c, or null for an empty line. */
    public GeoCoordinate getNearest(GeoCoordinate c) {
        if (points.isEmpty()) {
            return null;
        }
        GeoCoordinate best = points.get(0);
        double bestDistance = best.distanceTo(c);
        for (int i = 0; i + 1 < points.size(); i++) {
            GeoCoordinate p = nearestOnSegment(points.get(i), points.get(i + 1), c);
            double d = p.distanceTo(c);
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        return new GeoCoordinate(best);
    }

    /** Projection of c onto segment a-b in a local equirectangular plane around a. */
    static GeoCoordinate nearestOnSegment(GeoCoordinate a, GeoCoordinate b, GeoCoordinate c) {
        double k = Math.cos(Math.toRadians(a.getLatitude()));
        double bx = (b.getLongitude() - a.getLongitude()) * k, by = b.getLatitude() - a.getLatitude();
        double cx = (c.getLongitude() - a.getLongitude()) * k, cy = c.getLatitude() - a.getLatitude();
        double len = bx * bx + by * by;
        double t = len == 0 ? 0 : Math.max(0, Math.min(1, (cx * bx + cy * by) / len));
        return new GeoCoordinate(a.getLatitude() + t * (b.getLatitude() - a.getLatitude()),
                a.getLongitude() + t * (b.getLongitude() - a.getLongitude()));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GeoPolyline && ((GeoPolyline) o).points.equals(points);
    }

    @Override
    public int hashCode() {
        return points.hashCode();
    }
}
