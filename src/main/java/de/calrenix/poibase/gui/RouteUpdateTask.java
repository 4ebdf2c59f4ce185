/*
 * Runnable that, when refresh is set, shows the info panel for one waypoint state on the route
 * activity, and then tells the adapter that its data changed.
 */
package de.calrenix.poibase.gui;

import app.routing.PoiEditState;

public final class RouteUpdateTask implements Runnable {
    public final RouteListAdapter2 adapter;
    public final boolean refresh;
    public final PoiEditState item;
    public final RouteListAdapter2.WaypointSelection holder;
    public final boolean showDetails;

    public RouteUpdateTask(final RouteListAdapter2 a, final boolean refresh, final PoiEditState i, final RouteListAdapter2.WaypointSelection h,
                           final boolean b) {
        super();
        adapter = a;
        this.refresh = refresh;
        this.item = i;
        holder = h;
        this.showDetails = b;
    }

    @Override
    public final void run() {
        if (refresh) {
            final RouteActivity activity = adapter.activity;
            // The POI is built from the holder's index and the activity's map state; showDetails
            // is passed on unchanged.
            activity.showPoiInfo(item.createPoi(holder.index, activity.mapState, true), showDetails);
        }
        // Runs even when refresh is false, so the list is redrawn in either case.
        adapter.notifyDataSetChanged();
    }
}
