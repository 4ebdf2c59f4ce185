// Stand-in for the HERE SDK's internal RoutingZonesInfoImpl (not served): the routing zones on a road ahead.
package com.nokia.maps;

import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.guidance.RoutingZonesInfo;
import com.here.android.mpa.routing.RoutingZone;

import java.util.ArrayList;
import java.util.List;

public class RoutingZonesInfoImpl {
    static TypeConverter<RoutingZonesInfo, RoutingZonesInfoImpl> converter;

    private final int distance;
    private final RoadElement roadElement;
    private final List<RoutingZone> routingZones;

    public RoutingZonesInfoImpl(int distance, RoadElement roadElement, List<RoutingZone> routingZones) {
        this.distance = distance;
        this.roadElement = roadElement;
        this.routingZones = new ArrayList<>(routingZones);
    }

    public static void setConverter(TypeConverter<RoutingZonesInfo, RoutingZonesInfoImpl> c) {
        converter = c;
    }

    public int getDistance() { return distance; }
    public RoadElement getRoadElement() { return roadElement; }
    public List<RoutingZone> getRoutingZones() { return new ArrayList<>(routingZones); }
}
