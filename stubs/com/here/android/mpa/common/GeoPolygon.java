// Stand-in for the HERE SDK's GeoPolygon (not served): an ordered list of corner points.
package com.here.android.mpa.common;

import java.util.ArrayList;
import java.util.List;

public class GeoPolygon {
    private final List<GeoCoordinate> points = new ArrayList<>();

    public GeoPolygon() {
    }

    public GeoPolygon(List<GeoCoordinate> points) {
        this.points.addAll(points);
    }

    public void add(GeoCoordinate point) {
        points.add(point);
    }

    public List<GeoCoordinate> getAllPoints() {
        return new ArrayList<>(points);
    }
}
