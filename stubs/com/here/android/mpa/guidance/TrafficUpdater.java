// Stand-in for the HERE SDK's TrafficUpdater (not served): keeps whether traffic auto update and hazard warnings are on.
package com.here.android.mpa.guidance;

public class TrafficUpdater {
    private static final TrafficUpdater INSTANCE = new TrafficUpdater();

    private boolean autoUpdate = true;
    private boolean hazardWarnings = true;

    public static TrafficUpdater getInstance() {
        return INSTANCE;
    }

    public void disableAutoUpdate() {
        autoUpdate = false;
    }

    public void disableHazardWarnings() {
        hazardWarnings = false;
    }

    public boolean isAutoUpdateEnabled() {
        return autoUpdate;
    }

    public boolean isHazardWarningsEnabled() {
        return hazardWarnings;
    }
}
