/*
 * Runs on a thread started by selectPoi: it asks the renderer to show only the chosen poi's
 * marker, then posts invalidate to the main looper. onGetTemplate then redraws with that poi's row
 * in green and the info action in the strip.
 */
package de.calrenix.poibase.auto.screens.search;

import android.os.Handler;
import android.os.Looper;

import app.poi.data.CampingPoi;

public final class SelectPoiTask implements Runnable {
    public final SearchResultsScreen screen;
    public final CampingPoi poi;

    public SelectPoiTask(SearchResultsScreen screen, CampingPoi poi) {
        this.screen = screen;
        this.poi = poi;
    }

    @Override
    public final void run() {
        screen.renderer.showMarkers(true, null, poi);  // Nur diesen Marker anzeigen
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                screen.invalidate();
            }
        });
    }
}
