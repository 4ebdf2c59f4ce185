// Stand-in for the HERE SDK's RouteElements (not served): the pieces of a route and their joined geometry.
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolyline;

import java.util.ArrayList;
import java.util.List;

public class RouteElements {
    private final List<RouteElement> elements;

    RouteElements(List<RouteElement> elements) {
        this.elements = new ArrayList<>(elements);
    }

    public List<RouteElement> getElements() {
        return new ArrayList<>(elements);
    }

    public GeoPolyline getGeometry() {
        GeoPolyline line = new GeoPolyline();
        for (RouteElement e : elements) {
            List<GeoCoordinate> g = e.getGeometry();
            // Each piece starts where the one before ended; that point is kept once.
            line.add(line.getNumberOfPoints() > 0 && !g.isEmpty() ? g.subList(1, g.size()) : g);
        }
        return line;
    }
}
