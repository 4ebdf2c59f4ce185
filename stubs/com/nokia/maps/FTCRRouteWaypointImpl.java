// Stand-in for the HERE SDK's internal FTCRRouteWaypointImpl (not served): a fleet-routing waypoint as native code hands it over.
package com.nokia.maps;

import com.here.android.mpa.ftcr.FTCRRouteWaypoint;

import java.util.ArrayList;
import java.util.List;

public class FTCRRouteWaypointImpl extends BaseNativeObject {
    public FTCRRouteWaypointImpl(long nativeptr) {
        this.nativeptr = nativeptr;
    }

    public static List<FTCRRouteWaypoint> create(List<FTCRRouteWaypointImpl> impls) {
        List<FTCRRouteWaypoint> list = new ArrayList<>(impls.size());
        for (FTCRRouteWaypointImpl impl : impls) {
            list.add(new FTCRRouteWaypoint(impl));
        }
        return list;
    }
}
