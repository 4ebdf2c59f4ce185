/*
 * Computes routes for one poi through the list's SearchResultAdapter, on the thread that runs it,
 * then opens the info bubble for that poi's marker.
 */
package de.calrenix.poibase.gui;

import com.here.android.mpa.mapping.MapMarker;

public final class ShowMarkerTask implements Runnable {
    public final GroupExpandListener listener;
    public final int poiId;

    public ShowMarkerTask(GroupExpandListener listener,
                          int poiId) {
        this.listener = listener;

        this.poiId = poiId;
    }

    @Override
    public void run() {
        ((SearchResultAdapter) listener.routeList.getExpandableListAdapter()).
                calculateRoutes(poiId);

        /* also update infobubble */
        MapMarker selectedMarker =
                listener.activity.markerByPoiId.get(poiId);
        // Skipped when the poi has no marker or no bubble exists.
        if (null != selectedMarker) {
            if (null != listener.activity.infoBubble) {
                listener.activity.infoBubble.showBubble(selectedMarker);
            }
        }
    }
}
