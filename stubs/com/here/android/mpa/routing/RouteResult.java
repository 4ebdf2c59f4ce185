// Stand-in for the HERE SDK's RouteResult (not served): a calculated route and the options it violates.
package com.here.android.mpa.routing;

import java.util.EnumSet;

public class RouteResult {
    public enum ViolatedOption {
        ZONE_RESTRICTION
    }

    private final Route route;
    private final EnumSet<ViolatedOption> violatedOptions;

    RouteResult(Route route, EnumSet<ViolatedOption> violatedOptions) {
        this.route = route;
        this.violatedOptions = violatedOptions;
    }

    public Route getRoute() {
        return route;
    }

    public EnumSet<ViolatedOption> getViolatedOptions() {
        return EnumSet.copyOf(violatedOptions);
    }
}
