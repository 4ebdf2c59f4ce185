/*
 * Places map markers for search results, fits the map to them and then sets up the result list.
 * Each result id is looked up in the POI cache, and every POI whose marker is added widens a
 * bounding box. The map is centred on or zoomed to that box on the running thread. The list
 * adapter is set, and the first group is optionally expanded, on the UI thread.
 */
package de.calrenix.poibase.gui;

import android.widget.ExpandableListView;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;

import de.calrenix.poibase.R;

import iconcache.IconCaches;

import app.poi.data.CampingPoi;

import java.util.List;

public final class SearchBoundsRunnable implements Runnable {
    public final SearchResultActivity activity;
    /**
     * Holds Integer POI ids; each entry is cast to Integer.
     */
    public final List results;

    public SearchBoundsRunnable(SearchResultActivity activity, List results) {
        this.activity = activity;
        this.results = results;
    }

    @Override
    public final void run() {
        GeoBoundingBox bounds = null;
        for (Object entry : results) {
            Integer id = (Integer) entry;
            CampingPoi poi = IconCaches.bitmapCache.getPoi(id);
            // POIs missing from the cache or without category ids get no marker and do not affect
            // the box.
            if (poi != null && poi.categoryIds != null) {
                boolean ok = SearchResultActivity.active;
                if (activity.addMarker(poi)) {
                    if (bounds == null) {
                        bounds = new GeoBoundingBox(poi.getCoordinate(), poi.getCoordinate());
                    } else {
                        // The top-left corner holds the largest latitude and smallest longitude;
                        // the bottom-right holds the smallest latitude and largest longitude.
                        if (poi.latitude > bounds.getTopLeft().getLatitude()) {
                            bounds.setTopLeft(new GeoCoordinate(poi.latitude, bounds.getTopLeft().getLongitude()));
                        }
                        if (poi.latitude < bounds.getBottomRight().getLatitude()) {
                            bounds.setBottomRight(new GeoCoordinate(poi.latitude, bounds.getBottomRight().getLongitude()));
                        }
                        if (poi.longitude < bounds.getTopLeft().getLongitude()) {
                            bounds.setTopLeft(new GeoCoordinate(bounds.getTopLeft().getLatitude(), poi.longitude));
                        }
                        if (poi.longitude > bounds.getBottomRight().getLongitude()) {
                            bounds.setBottomRight(new GeoCoordinate(bounds.getBottomRight().getLatitude(), poi.longitude));
                        }
                    }
                }
            }
        }
        if (bounds != null) {
            bounds.getTopLeft().toString();
            bounds.getBottomRight().toString();
            // A zero-width box, as with a single added marker, is only centred on, not zoomed to.
            if (bounds.getWidth() == 0.0) {
                activity.map.setCenter(bounds.getBottomRight(), Map.Animation.NONE);
            } else {
                // The padding is 0.2 times the square root of the box area, truncated to an int;
                // for example, an area of 250000 gives 500 * 0.2 = 100.
                float zoom = (int) (Math.sqrt(bounds.getAreaSize()) * 0.2f);
                bounds.expand(zoom, zoom);
                activity.map.zoomTo(bounds, Map.Animation.NONE, -1.0f);
            }
        }
        // Read from the launching intent; with no intent or no extra, no group is expanded.
        final boolean selectFirst = activity.getIntent() != null
                && activity.getIntent().getBooleanExtra("selectFirst", false);
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                SearchResultlistFragment fragment = activity.resultListFragment;
                fragment.listView.setAdapter(fragment.adapter);
                if (results.size() <= 0 || !selectFirst) {
                    return;
                }
                ExpandableListView listView = activity.findViewById(R.id.list);
                if (listView == null) {
                    return;
                }
                SearchResultAdapter adapter = (SearchResultAdapter) listView.getExpandableListAdapter();
                if (adapter == null) {
                    return;
                }
                if (adapter.getGroupCount() > 0) {
                    listView.expandGroup(0, true);
                    // The scroll is posted so it runs after the list has handled the group
                    // expansion.
                    listView.post(new ScrollToTopRunnable(listView));
                }
            }
        });
    }
}
