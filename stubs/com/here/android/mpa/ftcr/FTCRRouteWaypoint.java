// Stand-in for the HERE SDK's FTCRRouteWaypoint (not served): a fleet-routing waypoint; wraps its internal object.
package com.here.android.mpa.ftcr;

import com.nokia.maps.FTCRRouteWaypointImpl;

public class FTCRRouteWaypoint {
    private final FTCRRouteWaypointImpl impl;

    /** Stand-in constructor used by the internal side. */
    public FTCRRouteWaypoint(FTCRRouteWaypointImpl impl) {
        this.impl = impl;
    }
}
