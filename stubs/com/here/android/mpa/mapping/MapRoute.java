// Stand-in for the HERE SDK's MapRoute (not served): a map object showing a route; keeps the route and its colours.
package com.here.android.mpa.mapping;

import com.here.android.mpa.routing.Route;

public class MapRoute extends MapObject {
    private Route route;
    private int color;
    private int upcomingColor;

    public MapRoute(Route route) {
        this.route = route;
    }

    public Route getRoute() { return route; }
    public void setRoute(Route route) { this.route = route; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getUpcomingColor() { return upcomingColor; }
    public void setUpcomingColor(int color) { this.upcomingColor = color; }
}
