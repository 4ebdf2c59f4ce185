/*
 * Receives address search results from RouteManager.searchAddress in mode 1. It copies into the
 * screen's poiIds one page that starts at the screen's offset and holds at most pageSize entries.
 * Hits without a main category are given the marker icon and cached under a new id first. It then
 * shows markers, sets loaded and redraws the screen. Any status other than NO_ERR ends in
 * showNoResults.
 */
package de.calrenix.poibase.auto.screens.search;

import app.poi.data.CampingPoi;
import app.routing.PoiSearchTask;
import app.routing.RouteManager;

import iconcache.IconCaches;

import java.util.ArrayList;

public final class SearchResultHandler implements RouteManager.SearchCallback {
    public final SearchResultsScreen instance;

    public SearchResultHandler(SearchResultsScreen instance) {
        this.instance = instance;
    }

    @Override
    public final void onSearchComplete(ArrayList<CampingPoi> list, RouteManager.SearchStatus status) {
        final SearchResultsScreen s = instance;
        if (status == RouteManager.SearchStatus.NO_ERR) {
            int i = 0;
            for (CampingPoi poi : list) {
                if (i < s.offset) // Offset der schon angezeigten Poi überspringen
                {
                    i++;
                    continue;
                }
                // Only hits whose main category id is -1 are given the generic marker icon and
                // cached under a new id; all others are added with the poiId they already carry.
                if (poi.getMainCategoryId() == -1) {
                    poi.promoteCategory(PoiSearchTask.createMarkerIcon(s.getCarContext()));
                    poi.poiId = IconCaches.bitmapCache.nextId();
                    IconCaches.bitmapCache.cachePoi(poi);
                }
                s.poiIds.add(poi.poiId);
                i++;
                if (i >= s.offset + s.pageSize)
                    break;
            }
            SearchResultsScreen.showPois(s);
            s.loaded = true;
            // invalidate is called directly here, not posted to the main looper as the background
            // tasks do.
            s.invalidate();
        } else {
            status.name();
            s.showNoResults();
        }
    }
}
