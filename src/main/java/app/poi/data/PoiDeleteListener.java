/*
 * A visitor that deletes the pois row of each POI it receives, matching by id. On each page it
 * stores the page values in the shared counters and appends TRUE to results once the last page is
 * reached.
 */
package app.poi.data;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class PoiDeleteListener implements PoiApiClient.PoiVisitor {

    public final PoiDbHelper poiManager;
    public final SQLiteDatabase database;
    public final AtomicInteger progress;
    public final AtomicInteger total;
    public final ArrayList results;

    public PoiDeleteListener(PoiDbHelper poiManager, SQLiteDatabase database, AtomicInteger progress, AtomicInteger total, ArrayList results) {
        this.poiManager = poiManager;
        this.database = database;
        this.progress = progress;
        this.total = total;
        this.results = results;
    }

    @Override
    public boolean onPoi(CampingPoi poi, Object userObject) {

        poiManager.getClass();

        String[] whereParams = {Integer.toString(poi.poiId)};
        // The id is passed as a bound argument to the "id=?" clause.
        database.delete("pois", "id=?", whereParams);

        return true;
    }

    @Override
    public boolean onPage(int pages, int pageNum, int poiCount, String message, Object userObject) {
        // progress receives the first onPage argument and total the second, exactly as written.
        progress.set(pages);
        total.set(pageNum);

        // The end is detected when pageNum + poiCount reaches pages. For example, pages 500,
        // pageNum 400 and poiCount 100 add TRUE.
        if ((pageNum + poiCount) >= pages)
            results.add(Boolean.TRUE);

        return true;
    }

}
