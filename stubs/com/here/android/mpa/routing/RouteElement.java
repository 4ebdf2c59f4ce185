// Stand-in for the HERE SDK's RouteElement (not served): one piece of a route, on one road.
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.RoadElement;

import java.util.List;

public class RouteElement {
    private final RoadElement roadElement;

    RouteElement(RoadElement roadElement) {
        this.roadElement = roadElement;
    }

    public RoadElement getRoadElement() {
        return roadElement;
    }

    public List<GeoCoordinate> getGeometry() {
        return roadElement.getGeometry();
    }
}
