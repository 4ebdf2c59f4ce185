/*
 * Handles a choice from the delete dialog whose option labels are held in items. The label
 * matching deleteAll asks for confirmation before deleting every listed poi. The label matching
 * deleteEntryOnly removes only the expanded entry, in three ordered steps: the matching
 * last-destination record is deleted, the entry leaves the adapter and the list refreshes on the
 * UI thread, and the poi's marker is dropped from the map and from both of the activity's marker
 * lookups.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.util.SparseArray;
import android.widget.ExpandableListView;

import com.here.android.mpa.mapping.MapMarker;

import de.calrenix.poibase.R;
import app.poi.data.CampingPoi;
import app.routing.LastDestinationDb;
import app.ui2.AdapterRefreshTask;
import iconcache.IconCaches;

import java.util.ArrayList;

public final class DeleteDialogListener
        implements DialogInterface.OnClickListener {
    public final SearchResultDeleteClickListener clickListener;
    public final ArrayList items;

    public DeleteDialogListener(SearchResultDeleteClickListener clickListener,
                                ArrayList items) {
        this.clickListener = clickListener;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The tapped label is compared exactly with the localized strings, so a label matching
        // neither string does nothing.
        if (((String) items.get(which)).compareTo((clickListener.activity)
                .getString(R.string.deleteAll)) == 0) {
            SearchResultActivity.confirmDeleteAll(clickListener.activity, clickListener.poiIds);
        } else if (((String) items.get(which)).compareTo((clickListener.activity)
                .getString(R.string.deleteEntryOnly)) == 0) {
            ExpandableListView list =
                    (ExpandableListView) clickListener.activity.findViewById(R.id.list);
            if (null != list && list.getExpandableListAdapter() instanceof SearchResultAdapter) {
                // The poi id is read while selectedGroup still points at this entry. After the
                // entry is removed, that position refers to another entry or to none.
                int poiId = (Integer) ((SearchResultAdapter) list.getExpandableListAdapter()).
                        getGroup(clickListener.activity.selectedGroup);

                /* remove single entry */
                iconcache.PoiStore bitmapCache = IconCaches.bitmapCache;
                CampingPoi poi = bitmapCache.getPoi(poiId);
                if (null != poi) {
                    /* get access to session cache */
                    LastDestinationDb ldb = LastDestinationDb
                            .getInstance(clickListener.activity);

                    // Longitude is passed before latitude here. The destination built from these
                    // values, the poi's name and the current time is what deleteDestination
                    // receives.
                    LastDestinationDb.Destination2 dest = ldb
                            .createDestination(
                                    poi.longitude,
                                    poi.latitude,
                                    poi.getNameOrEmpty(),
                                    System.currentTimeMillis());

                    /* delete the matching destination */
                    LastDestinationDb.getInstance(clickListener.activity)
                            .deleteDestination(dest);
                }

                SearchResultAdapter adapter =
                        (SearchResultAdapter) list.getExpandableListAdapter();
                /* remove from list of entries */
                adapter.items.remove(adapter.items.get(clickListener.activity.selectedGroup));
                clickListener.activity.runOnUiThread(
                        new AdapterRefreshTask(adapter));

                /* remove respective marker */
                CampingPoi removedPoi = bitmapCache.getPoi(poiId);
                if (null != removedPoi) {
                    // The marker is cleared from both lookups along with the map object, keeping
                    // them in step with the map the way addMarker and refreshMarker do.
                    SparseArray<MapMarker> markers = clickListener.activity.markerByPoiId;
                    MapMarker marker = markers.get(poiId);
                    clickListener.activity.map.removeMapObject(marker);
                    markers.remove(removedPoi.poiId);
                    clickListener.activity.poiIdByMarker.remove(marker);
                }
            }
        }
    }
}
