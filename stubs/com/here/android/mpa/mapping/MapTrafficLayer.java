// Stand-in for the HERE SDK's MapTrafficLayer (not served): keeps the lowest traffic severity shown.
package com.here.android.mpa.mapping;

public class MapTrafficLayer {
    private TrafficEvent.Severity displayFilter;

    public void setDisplayFilter(TrafficEvent.Severity severity) {
        this.displayFilter = severity;
    }

    public TrafficEvent.Severity getDisplayFilter() {
        return displayFilter;
    }
}
