// Stand-in for the HERE SDK's ARController (not served): the camera view controller; keeps whether it was started and the icon option.
package com.here.android.mpa.ar;

public class ARController {
    private boolean started;
    private boolean useDownIconsOnMap;

    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public void setUseDownIconsOnMap(boolean use) {
        useDownIconsOnMap = use;
    }
}
