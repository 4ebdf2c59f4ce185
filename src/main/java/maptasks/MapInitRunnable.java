package maptasks;

import de.calrenix.poibase.gui.MapPoiController;

/**
 * Posted to the UI thread by a new MapPoiController: binds the map buttons of its activity
 * (zoom, map mode, offline, exit, sound, speedcam-only, filter) to the new controller.
 */
public final class MapInitRunnable implements Runnable {
    public final MapPoiController controller;

    public MapInitRunnable(MapPoiController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (MapPoiController.isAlive(controller.activityRef)) {
            controller.bindViews(controller.activityRef.get());
        }
    }
}
