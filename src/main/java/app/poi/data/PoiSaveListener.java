/*
 * Stores downloaded POIs and keeps the shared download state up to date. onPage records the total
 * count, the page position and the first title, and adds TRUE to results on the last page. onPoi
 * shows throttled progress when the context is a BaseActivity and skips deleted POIs. Each
 * remaining POI goes to PoiDbHelper.bindPoi with the insert statement and a level-23 tile key. For
 * each of its categories, an id missing from the icon cache goes into missingIds; otherwise one
 * disk icon load per id is started, tracked through pendingIds.
 */
package app.poi.data;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.os.SystemClock;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.BaseActivity;

import iconcache.DiskIconCache;
import iconcache.IconCaches;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import ui.style.BearingUtils;

public final class PoiSaveListener implements PoiApiClient.PoiVisitor {

    public final Context context;
    public final SQLiteStatement insertStatement;
    public final AtomicInteger processed;
    public final AtomicInteger current;
    public final AtomicLong lastUpdate;
    public final AtomicInteger total;
    public final PoiDbHelper poiManager;
    public final Set missingIds;
    public final Set pendingIds;
    public final StringBuilder message;
    public final ArrayList results;

    public PoiSaveListener(Context context, AtomicInteger processed,
        AtomicInteger current, AtomicLong lastUpdate,
        AtomicInteger total, PoiDbHelper poiManager,
        SQLiteStatement insertStatement, HashSet missingIds, HashSet pendingIds,
        StringBuilder message, ArrayList results) {

        this.context = context;

        this.processed = processed;
        this.current = current;
        this.lastUpdate = lastUpdate;
        this.total = total;

        this.poiManager = poiManager;

        this.insertStatement = insertStatement;
        this.missingIds = missingIds;
        this.pendingIds = pendingIds;
        this.message = message;
        this.results = results;
    }

    @Override
    public boolean onPoi(CampingPoi poi, Object userObject) {

        if (context instanceof BaseActivity) {

            // The shown count is the POIs handled here plus current, which onPage sets from
            // pageNum. For example, processed 50 after the increment plus current 200 shows 250.
            int cnt = processed.incrementAndGet();
            cnt += current.get();

            // refresh the progress text at most every 1.5 seconds
            long time = SystemClock.elapsedRealtime();
            if ((time - lastUpdate.get()) > 1500) {
                lastUpdate.set(SystemClock.elapsedRealtime());
                BaseActivity activity = (BaseActivity) context;

                int n = total.get();

                DecimalFormat format = new DecimalFormat();
                // The message reads dialog_message_1, then "(cnt of n POIs)". The numbers are
                // grouped by DecimalFormat for the default locale.
                String text = (PoibaseApp.getInstance().getString(R.string.dialog_message_1) + "\n(" + format.format((long) cnt) + " " + PoibaseApp.getInstance().getString(R.string.of) + " " + format.format((long) n) + " POIs)");

                activity.showMessage(text, n, cnt);
            }

        }

        // Deleted POIs still count toward progress but are not stored.
        if (poi.deleted) return true;

        // The tile key of the POI position at level 23 is passed to bindPoi as the geo code.
        String geoCode = BearingUtils.tileKeyAt(poi.latitude, poi.longitude, 23);

        poiManager.getClass();

        PoiDbHelper.bindPoi(insertStatement, poi, geoCode);

        for (int i = 0; i < poi.categoryIds.size(); i++) {

            int categoryId = poi.categoryIds.get(i).intValue();

            Poi cat = IconCaches.poiIconCache.get(categoryId);
            // A category missing from the memory cache is recorded in missingIds, and no icon is
            // requested for it.
            if (cat == null) {
                missingIds.add(categoryId);
                continue;
            }

            DiskIconCache diskCache = IconCaches.diskIconCache;
            // pendingIds holds the ids whose load was already started, so each category's icon
            // load is started only once.
            if (!diskCache.contains(cat.poiId) &&
                    !pendingIds.contains(cat.poiId)) {

                pendingIds.add(cat.poiId);
                diskCache.load(cat.poiId, 2);

            }

        }

        return true;
    }

    @Override
    public boolean onPage(int total, int pageNum, int poiCount, String title, Object userObject) {
        this.total.set(total);
        current.set(pageNum);

        // Only the first title is kept, since later titles are ignored once message is non-empty.
        if (message.length() == 0)
            message.append(title);

        // This uses the same end test as the delete listener. For example, total 500, pageNum 450
        // and poiCount 50 add TRUE.
        if ((pageNum + poiCount) >= total)
            results.add(Boolean.TRUE);

        return true;
    }

}
