// Stand-in for the HERE SDK's RouteOptions (not served): keeps transport mode, route type, route count, start direction, the
// avoidances (highways, toll roads, ferries, tunnels, dirt roads, car shuttle trains), truck mode and dimensions, and excluded
// routing zones. The router takes its speed from the transport mode; type and avoidances leave the straight legs as they are.
package com.here.android.mpa.routing;

import java.util.ArrayList;
import java.util.List;

public class RouteOptions {
    /**
     * Only these four modes exist here, while the HERE SDK's TransportMode also has others, such
     * as public transport.
     */
    public enum TransportMode {
        CAR, TRUCK, BICYCLE, PEDESTRIAN
    }

    public enum TruckRestrictionsMode {
        NO_VIOLATIONS, PENALIZE_VIOLATIONS
    }

    public enum Type {
        FASTEST, SHORTEST, BALANCED
    }

    private TransportMode transportMode = TransportMode.CAR;
    private Type routeType = Type.FASTEST;
    private boolean highwaysAllowed = true;
    private boolean tollRoadsAllowed = true;
    private boolean ferriesAllowed = true;
    private boolean tunnelsAllowed = true;
    private boolean dirtRoadsAllowed = true;
    private boolean carShuttleTrainsAllowed = true;
    private float truckHeight;
    private float truckWidth;
    private float truckLength;
    private float truckLimitedWeight;
    private float truckWeightPerAxle;
    private int truckTrailersCount;
    private int routeCount = 1;
    private int startDirection = -1;
    private TruckRestrictionsMode truckRestrictionsMode = TruckRestrictionsMode.NO_VIOLATIONS;
    private final List<String> excludedRoutingZones = new ArrayList<>();

    public RouteOptions() {
    }

    public RouteOptions(RouteOptions other) {
        transportMode = other.transportMode;
        routeType = other.routeType;
        highwaysAllowed = other.highwaysAllowed;
        tollRoadsAllowed = other.tollRoadsAllowed;
        ferriesAllowed = other.ferriesAllowed;
        tunnelsAllowed = other.tunnelsAllowed;
        dirtRoadsAllowed = other.dirtRoadsAllowed;
        carShuttleTrainsAllowed = other.carShuttleTrainsAllowed;
        truckHeight = other.truckHeight;
        truckWidth = other.truckWidth;
        truckLength = other.truckLength;
        truckLimitedWeight = other.truckLimitedWeight;
        truckWeightPerAxle = other.truckWeightPerAxle;
        truckTrailersCount = other.truckTrailersCount;
        routeCount = other.routeCount;
        startDirection = other.startDirection;
        truckRestrictionsMode = other.truckRestrictionsMode;
        excludedRoutingZones.addAll(other.excludedRoutingZones);
    }

    public TransportMode getTransportMode() { return transportMode; }
    public RouteOptions setTransportMode(TransportMode mode) { transportMode = mode; return this; }
    public Type getRouteType() { return routeType; }
    public RouteOptions setRouteType(Type type) { routeType = type; return this; }
    public boolean areHighwaysAllowed() { return highwaysAllowed; }
    public RouteOptions setHighwaysAllowed(boolean allowed) { highwaysAllowed = allowed; return this; }
    public boolean areTollRoadsAllowed() { return tollRoadsAllowed; }
    public RouteOptions setTollRoadsAllowed(boolean allowed) { tollRoadsAllowed = allowed; return this; }
    public boolean areFerriesAllowed() { return ferriesAllowed; }
    public RouteOptions setFerriesAllowed(boolean allowed) { ferriesAllowed = allowed; return this; }
    public boolean areTunnelsAllowed() { return tunnelsAllowed; }
    public RouteOptions setTunnelsAllowed(boolean allowed) { tunnelsAllowed = allowed; return this; }
    public boolean areDirtRoadsAllowed() { return dirtRoadsAllowed; }
    public RouteOptions setDirtRoadsAllowed(boolean allowed) { dirtRoadsAllowed = allowed; return this; }
    public boolean areCarShuttleTrainsAllowed() { return carShuttleTrainsAllowed; }
    public RouteOptions setCarShuttleTrainsAllowed(boolean allowed) { carShuttleTrainsAllowed = allowed; return this; }
    public float getTruckHeight() { return truckHeight; }
    public RouteOptions setTruckHeight(float metres) { truckHeight = metres; return this; }
    public float getTruckWidth() { return truckWidth; }
    public RouteOptions setTruckWidth(float metres) { truckWidth = metres; return this; }
    public float getTruckLength() { return truckLength; }
    public RouteOptions setTruckLength(float metres) { truckLength = metres; return this; }
    public float getTruckLimitedWeight() { return truckLimitedWeight; }
    public RouteOptions setTruckLimitedWeight(float tonnes) { truckLimitedWeight = tonnes; return this; }
    public float getTruckWeightPerAxle() { return truckWeightPerAxle; }
    public RouteOptions setTruckWeightPerAxle(float tonnes) { truckWeightPerAxle = tonnes; return this; }
    public int getTruckTrailersCount() { return truckTrailersCount; }
    public RouteOptions setTruckTrailersCount(int count) { truckTrailersCount = count; return this; }
    public int getRouteCount() { return routeCount; }
    public RouteOptions setRouteCount(int count) { routeCount = count; return this; }
    public int getStartDirection() { return startDirection; }
    public RouteOptions setStartDirection(int heading) { startDirection = heading; return this; }
    public TruckRestrictionsMode getTruckRestrictionsMode() { return truckRestrictionsMode; }
    public RouteOptions setTruckRestrictionsMode(TruckRestrictionsMode mode) { truckRestrictionsMode = mode; return this; }

    public RouteOptions excludeRoutingZones(List<String> zoneIds) {
        excludedRoutingZones.addAll(zoneIds);
        return this;
    }

    /** Stand-in: the average travel speed (metres per second) the router assumes for the transport mode. */
    public double getSpeed() {
        // The HERE SDK's RouteOptions has no such speed getter; here the speed is fixed per mode
        // as km/h divided by 3.6, and route type and avoidances never change it. For example, CAR
        // falls to the default, giving 60 / 3.6 ≈ 16.7 m/s, so 1000 m takes 60 s.
        switch (transportMode) {
            case PEDESTRIAN:
                return 5 / 3.6;
            case BICYCLE:
                return 15 / 3.6;
            case TRUCK:
                return 50 / 3.6;
            default:
                return 60 / 3.6;
        }
    }
}
