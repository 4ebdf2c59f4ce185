/*
 * Loads one page of previously used destinations from LastDestinationDb on a background thread.
 * Each row becomes a CampingPoi that is cached in IconCaches.bitmapCache, and its id is appended
 * to the screen's poiIds. Rows before the screen's offset are skipped, and reading stops after
 * offset plus pageSize rows or at the end of the cursor. After closing the cursor the task shows
 * the markers, sets loaded and posts invalidate to the main looper, so onGetTemplate rebuilds the
 * list from poiIds.
 */
package de.calrenix.poibase.auto.screens.search;

import android.database.Cursor;
import android.os.Handler;
import android.text.format.DateFormat;

import app.poi.data.CampingPoi;
import app.routing.LastDestinationDb;
import app.routing.PoiSearchTask;

import iconcache.IconCaches;

import java.util.Calendar;
import java.util.Locale;

public final class HistoryLoadTask implements Runnable {
    public final SearchResultsScreen screen;

    public HistoryLoadTask(SearchResultsScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        final SearchResultsScreen s = screen;
        LastDestinationDb db = new LastDestinationDb(s.getCarContext());
        LastDestinationDb.DestinationCursor dc = db.new DestinationCursor();
        int i = 0;
        LastDestinationDb.Destination2 dest = dc.next();
        // i counts every row read, skipped ones included, so with offset 0 and pageSize 6 at most
        // six destinations are added.
        while (dest != null) {
            if (i < s.offset) // Offset der schon angezeigten Poi überspringen
            {
                i++;
                dest = dc.next();
                continue;
            }
            CampingPoi p = new CampingPoi();
            p.latitude = dest.gpsY;
            p.longitude = dest.gpsX;
            p.promoteCategory(PoiSearchTask.createMarkerIcon(s.getCarContext()));

            // Datum als Suchtitel anhängen
            long time = dest.timestamp;
            Calendar cal = Calendar.getInstance(Locale.GERMAN);
            cal.setTimeInMillis(time);

            // The title becomes the visit time as year-month-day with 24-hour time, followed by
            // the address; the description holds the address alone.
            String dateStr = DateFormat.format("yyyy-MM-dd HH:mm", cal).toString();
            String address = dest.address;
            p.name = dateStr + " " + address;
            p.description = address;
            // Every destination gets a fresh cache id, because the list rows and markers later
            // look the poi up only by this id.
            p.poiId = IconCaches.bitmapCache.nextId();
            IconCaches.bitmapCache.cachePoi(p);
            s.poiIds.add(p.poiId);
            dest = dc.next();
            i++;
            // The cursor has already been advanced here, so breaking leaves the remaining rows
            // unread.
            if (i >= s.offset + s.pageSize)
                break;
        }
        Cursor cursor = dc.cursor;
        if (cursor != null)
            cursor.close();
        SearchResultsScreen.showPois(s);
        // loaded is set only after poiIds is filled, because onGetTemplate returns the loading
        // template until then.
        s.loaded = true;
        // invalidate is posted to the main looper because run executes on the worker thread that
        // the screen's constructor starts for mode 3.
        new Handler(s.getCarContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                s.invalidate();
            }
        });
    }
}
