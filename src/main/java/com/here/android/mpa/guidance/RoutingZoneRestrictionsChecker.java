/*
 * Static-only lookup of the routing zones on a road element, delegating to
 * RoadRestrictionsCheckerImpl with or without route options. The private constructor stops
 * instantiation.
 */
package com.here.android.mpa.guidance;

import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RoutingZone;
import com.nokia.maps.RoadRestrictionsCheckerImpl;
import com.nokia.maps.annotation.HybridPlus;
import com.nokia.maps.Preconditions;

import java.util.List;

@HybridPlus
public class RoutingZoneRestrictionsChecker {
    private RoutingZoneRestrictionsChecker() {

    }

    @HybridPlus
    public static List<RoutingZone> getRoutingZones(RoadElement element) {
        // The cast on null selects the impl overload that takes RouteOptions, so the lookup runs
        // with no options.
        return RoadRestrictionsCheckerImpl.getRoutingZones(element, (RouteOptions) null);
    }

    @HybridPlus
    public static List<RoutingZone> getRoutingZones(RoadElement element, RouteOptions routeOptions) {
        // Null options are refused here before the impl is called. Callers wanting no options use
        // the one-argument form.
        Preconditions.checkNotNull(routeOptions, "RouteOptions must not be null");
        return RoadRestrictionsCheckerImpl.getRoutingZones(element, routeOptions);
    }
}
