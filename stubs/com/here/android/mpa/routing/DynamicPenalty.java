// Stand-in for the HERE SDK's DynamicPenalty (not served): keeps road penalties and the traffic penalty mode of a router.
package com.here.android.mpa.routing;

import com.here.android.mpa.common.RoadElement;

import java.util.LinkedHashMap;

public class DynamicPenalty {
    private final LinkedHashMap<RoadElement, Integer> roadPenalties = new LinkedHashMap<>();
    private Route.TrafficPenaltyMode trafficPenaltyMode = Route.TrafficPenaltyMode.OPTIMAL;

    public DynamicPenalty() {
    }

    /** speed: the speed (km/h) allowed on the road from now on; 0 closes it. */
    public void addRoadPenalty(RoadElement road, DrivingDirection direction, int speed) {
        roadPenalties.put(road, speed);
    }

    public Integer getRoadPenalty(RoadElement road) {
        return roadPenalties.get(road);
    }

    public void setTrafficPenaltyMode(Route.TrafficPenaltyMode mode) {
        trafficPenaltyMode = mode;
    }

    public Route.TrafficPenaltyMode getTrafficPenaltyMode() {
        return trafficPenaltyMode;
    }
}
