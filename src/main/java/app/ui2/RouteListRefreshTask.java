/*
 * Runnable that tells the waypoint adapter of the activity's waypoint list fragment its data
 * changed, so the waypoint list redraws.
 */
package app.ui2;

import de.calrenix.poibase.gui.RouteActivity;

public final class RouteListRefreshTask implements Runnable {
    public final RouteActivity activity;

    public RouteListRefreshTask(RouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.waypointListFragment.waypointAdapter.notifyDataSetChanged();
    }

}
