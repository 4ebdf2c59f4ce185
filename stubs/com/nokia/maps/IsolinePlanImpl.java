// Stand-in for the HERE SDK's internal IsolinePlanImpl (not served): keeps an isoline plan (start or destination, ranges, options).
package com.nokia.maps;

import com.here.android.mpa.isoline.IsolineOptions;
import com.here.android.mpa.isoline.IsolinePlan;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RouteWaypoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Holds an isoline plan; the copy constructor reads the source through the static cache, so
 * setAccessors must have run first, and copies only the range list, sharing the other objects.
 */
public class IsolinePlanImpl {
    static NativeObjectCache<IsolinePlan, IsolinePlanImpl> cache;
    static TypeConverter<IsolinePlan, IsolinePlanImpl> converter;

    private RouteWaypoint start;
    private RouteWaypoint destination;
    private IsolineOptions isolineOptions;
    private IsolinePlan.RangeType rangeType = IsolinePlan.RangeType.UNDEFINED;
    private List<Integer> ranges = new ArrayList<>();
    private RouteOptions routeOptions = new RouteOptions();
    private Route.TrafficPenaltyMode trafficPenaltyMode;

    public IsolinePlanImpl() {
    }

    public IsolinePlanImpl(IsolinePlan source) {
        IsolinePlanImpl other = cache.get(source);
        start = other.start;
        destination = other.destination;
        isolineOptions = other.isolineOptions;
        rangeType = other.rangeType;
        ranges = new ArrayList<>(other.ranges);
        routeOptions = other.routeOptions;
        trafficPenaltyMode = other.trafficPenaltyMode;
    }

    public static void setAccessors(NativeObjectCache<IsolinePlan, IsolinePlanImpl> c, TypeConverter<IsolinePlan, IsolinePlanImpl> t) {
        cache = c;
        converter = t;
    }

    public RouteWaypoint getStart() { return start; }
    public void setStart(RouteWaypoint start) { this.start = start; }
    public RouteWaypoint getDestination() { return destination; }
    public void setDestination(RouteWaypoint destination) { this.destination = destination; }
    public IsolineOptions getIsolineOptions() { return isolineOptions; }
    public void setIsolineOptions(IsolineOptions options) { this.isolineOptions = options; }
    public IsolinePlan.RangeType getRangeType() { return rangeType; }
    public void setRangeType(IsolinePlan.RangeType rangeType) { this.rangeType = rangeType; }
    public List<Integer> getRanges() { return new ArrayList<>(ranges); }
    public void setRanges(List<Integer> ranges) { this.ranges = new ArrayList<>(ranges); }
    public RouteOptions getRouteOptions() { return routeOptions; }
    public void setRouteOptions(RouteOptions options) { this.routeOptions = options; }
    public Route.TrafficPenaltyMode getTrafficPenaltyMode() { return trafficPenaltyMode; }
    public void setTrafficPenaltyMode(Route.TrafficPenaltyMode mode) { this.trafficPenaltyMode = mode; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IsolinePlanImpl)) return false;
        IsolinePlanImpl other = (IsolinePlanImpl) o;
        return Objects.equals(start, other.start) && Objects.equals(destination, other.destination)
                && Objects.equals(isolineOptions, other.isolineOptions) && rangeType == other.rangeType
                && ranges.equals(other.ranges) && Objects.equals(routeOptions, other.routeOptions)
                && trafficPenaltyMode == other.trafficPenaltyMode;
    }

    @Override
    public int hashCode() {
        // Leaves out the two option objects that equals compares; plans equal by equals still hash
        // alike.
        return Objects.hash(start, destination, rangeType, ranges, trafficPenaltyMode);
    }
}
