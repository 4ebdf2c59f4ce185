// Stand-in for the HERE SDK's internal RoadRestrictionsCheckerImpl (not served): there is no restriction data, so no road has routing
// zones, school zones or truck restrictions.
package com.nokia.maps;

import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.guidance.SchoolZoneInfo;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RoutingZone;
import com.here.android.mpa.routing.TruckRestriction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RoadRestrictionsCheckerImpl {
    public static List<RoutingZone> getRoutingZones(RoadElement element, RouteOptions options) {
        Preconditions.checkNotNull(element, "RoadElement must not be null");
        return new ArrayList<>();
    }

    /** The school zone on element at date, or null when there is none. */
    public static SchoolZoneInfo getSchoolZoneInfo(RoadElement element, Date date) {
        Preconditions.checkNotNull(element, "RoadElement must not be null");
        return null;
    }

    public static List<TruckRestriction> getTruckRestrictions(RoadElement element, RouteOptions options) {
        Preconditions.checkNotNull(element, "RoadElement must not be null");
        return new ArrayList<>();
    }
}
