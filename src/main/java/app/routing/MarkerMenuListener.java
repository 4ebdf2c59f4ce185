/*
 * Handles a choice from a map marker's menu in RouteActivity. The entry is identified by comparing
 * the text at position which with localized strings. Any entry except cancel removes the
 * activity's position marker from the map if it is this marker. The start, waypoint and
 * destination entries then add a waypoint at the marker's coordinate.
 */
package app.routing;

import android.content.DialogInterface;

import com.here.android.mpa.mapping.MapMarker;

import de.calrenix.poibase.R;
import de.calrenix.poibase.gui.RouteActivity;

import java.util.ArrayList;


public final class MarkerMenuListener implements DialogInterface.OnClickListener {

    public final ArrayList items;
    public final RouteActivity activity;
    public final MapMarker marker;
    public final PoiEditState waypointItem;

    public MarkerMenuListener(ArrayList items, RouteActivity activity, MapMarker marker){
        this.items = items;
        this.activity = activity;
        this.marker = marker;
        this.waypointItem = null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Items must be Strings. compareTo returning 0 means identical text, so each entry is
        // matched only by its exact localized wording.
        if (((String) items.get(which)).compareTo(activity.getString(R.string.str_docancel)) != 0) {
            // unless cancel was chosen, remove this marker if it is the selected one
            if (activity.mapState.positionMarker != null && activity.mapState.positionMarker.get() == marker)
                activity.hereMap.removeMapObject(activity.mapState.positionMarker.get());
        }
        // Acts only when waypointItem is set. It then removes that waypoint and returns before the
        // add branches are reached.
        if (((String) items.get(which)).compareTo(activity.getString(R.string.deleteWaypoint)) == 0){
            if(waypointItem!=null){
                activity.removeWaypoint(waypointItem.findPoi(activity.mapState), waypointItem);
                return;
            }
        }
        if (((String) items.get(which)).compareTo(activity.getString(R.string.routeSelectAsStart)) == 0) {
            // The first argument is 0, 1 or 2 for the start, waypoint and destination entries
            // respectively.
            activity.addWaypointAt(0, marker.getCoordinate());
        } else if (((String) items.get(which)).compareTo(activity.getString(R.string.routeAddAsWaypoint)) == 0) {
            activity.addWaypointAt(1, marker.getCoordinate());
        } else if (((String) items.get(which)).compareTo(activity.getString(R.string.routeAddAsDest)) == 0) {
            activity.addWaypointAt(2, marker.getCoordinate());
        }
    }
}
