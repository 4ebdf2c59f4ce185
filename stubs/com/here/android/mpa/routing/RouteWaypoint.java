// Stand-in for the HERE SDK's RouteWaypoint (not served): a waypoint of a route plan (position and stop/via type).
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoCoordinate;

public class RouteWaypoint {
    public enum Type {
        STOP_WAYPOINT, VIA_WAYPOINT
    }

    private final GeoCoordinate originalPosition;
    private Type waypointType = Type.STOP_WAYPOINT;

    public RouteWaypoint(GeoCoordinate position) {
        this.originalPosition = new GeoCoordinate(position);
    }

    public GeoCoordinate getOriginalPosition() {
        return new GeoCoordinate(originalPosition);
    }

    /** With no road network the navigable position is the position given. */
    public GeoCoordinate getNavigablePosition() {
        return new GeoCoordinate(originalPosition);
    }

    public void setWaypointType(Type type) {
        this.waypointType = type;
    }

    public Type getWaypointType() {
        return waypointType;
    }
}
