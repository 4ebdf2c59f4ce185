package app.ui2;

import de.calrenix.poibase.gui.RouteActivity;

/**
 * Runnable that calls RouteActivity.updateRoute for the held activity.
 */
public final class RouteUpdateTask implements Runnable {
    public final RouteActivity activity;

    public RouteUpdateTask(RouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RouteActivity.updateButtons(activity);
    }
}
