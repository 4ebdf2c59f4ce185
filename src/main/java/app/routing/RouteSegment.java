package app.routing;

import com.here.android.mpa.routing.Route;

/**
 * One leg of the planned route, from waypoint start to waypoint end, with its calculated route,
 * length in metres and duration in seconds without traffic. Creating a leg links it to both
 * waypoints (start.nextLeg, end.previousLeg).
 */
public final class RouteSegment {

    public PoiEditState start;

    public PoiEditState end;

    public Route route;

    public int length = 0;

    public int duration = 0;

    public String name;

    public String description;

    public boolean highlighted = false;

    public RouteSegment(PoiEditState start, PoiEditState end) {
        this.start = start;
        this.end = end;
        if (start != null) {
            start.nextLeg = this;
        }
        if (end != null) {
            end.previousLeg = this;
        }
    }

    public final void setRoute(Route route) {
        this.route = route;
    }

    /**
     * Lets the leg end at another waypoint.
     */
    public final void setTo(PoiEditState end) {
        this.end = end;
        if (end != null) {
            end.previousLeg = this;
        }
    }

    /**
     * Drops the calculated route, so the leg counts as not yet routed.
     */
    public final void invalidate() {
        this.route = null;
        this.length = 0;
        this.duration = 0;
    }

    public final int getDuration() {
        return duration;
    }
}
