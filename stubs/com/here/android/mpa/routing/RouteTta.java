// Stand-in for the HERE SDK's RouteTta (not served): travel time of (part of) a route in seconds.
package com.here.android.mpa.routing;

public class RouteTta {
    private final int duration;

    RouteTta(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }
}
