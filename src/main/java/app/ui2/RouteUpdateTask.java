package app.ui2;

import de.calrenix.poibase.gui.RouteActivity;

/**
 * Runnable that calls RouteActivity.updateButtons for the held activity on the UI thread.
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
