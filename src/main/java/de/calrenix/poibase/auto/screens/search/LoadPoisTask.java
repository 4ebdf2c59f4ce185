/*
 * Receives the ids found by PoiSearchTask through onResults and copies one page of them into the
 * screen's poiIds on a background thread. In mode 4 the list is first sorted by each cached poi's
 * distance from origin, and hasMore is decided so the list can offer a second page. With results
 * it shows the markers, sets loaded and posts invalidate to the main looper. An empty list ends in
 * showNoResults instead.
 */
package de.calrenix.poibase.auto.screens.search;

import android.os.Handler;

import com.here.android.mpa.common.GeoCoordinate;

import iconcache.IconCaches;
import app.poi.data.CampingPoi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class LoadPoisTask implements Runnable {
    public final SearchResultsScreen screen;
    public final List pois;
    public final GeoCoordinate origin;

    public LoadPoisTask(SearchResultsScreen screen, ArrayList pois, GeoCoordinate center) {
        this.screen = screen;
        this.pois = pois;
        this.origin = center;
    }

    @Override
    public final void run() {
        final SearchResultsScreen s = screen;
        // Sorts the passed list in place, nearest first; each id must resolve to a poi in
        // bitmapCache for the comparison.
        if (s.mode == 4)
            Collections.sort(pois, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    CampingPoi d1 = IconCaches.bitmapCache.getPoi((Integer) o1);
                    CampingPoi d2 = IconCaches.bitmapCache.getPoi((Integer) o2);
                    return Double.compare(d1.getCoordinate().distanceTo(origin), d2.getCoordinate().distanceTo(origin));
                }
            });

        // Only the full result list is checked for emptiness; a non-empty list whose ids all fall
        // before offset still sets loaded with no new ids.
        if (pois.size() > 0) {
            int i = 0;
            for (Object id : pois) {
                if (i < s.offset) // Offset der schon angezeigten Poi überspringen
                {
                    i++;
                    continue;
                }

                s.poiIds.add((Integer) id);
                i++;
                if (i >= s.offset + s.pageSize)
                    break;
            }
            if (s.mode == 4) {  // Camper-Stops, mehr Stops vorhanden?
                // Example with pageSize 5: 12 ids at offset 0 gives 12 > 5, so hasMore becomes
                // true; on the next page offset is 5, which is at least pageSize, so hasMore is
                // false and no third page is offered.
                if (pois.size() > s.offset + s.pageSize)
                    s.hasMore = true;
                if (s.offset >= s.pageSize)
                    s.hasMore = false;
            }

            SearchResultsScreen.showPois(s);
            s.loaded = true;
            new Handler(s.getCarContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    s.invalidate();
                }
            });
        } else
            s.showNoResults();
    }
}
