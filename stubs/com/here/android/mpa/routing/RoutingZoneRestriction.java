// Stand-in for the HERE SDK's RoutingZoneRestriction (not served): the transport modes a routing zone restricts.
package com.here.android.mpa.routing;

import java.util.EnumSet;

public class RoutingZoneRestriction {
    private final EnumSet<RouteOptions.TransportMode> transportTypes;

    public RoutingZoneRestriction(EnumSet<RouteOptions.TransportMode> transportTypes) {
        this.transportTypes = EnumSet.copyOf(transportTypes);
    }

    public EnumSet<RouteOptions.TransportMode> getTransportTypes() {
        return EnumSet.copyOf(transportTypes);
    }
}
