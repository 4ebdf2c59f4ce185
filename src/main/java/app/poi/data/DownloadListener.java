/*
 * Receives each category from a category sync and keeps the local icon caches current. For
 * categories already in the poi icon cache, it shows a progress message and stores the new data.
 * When any change date is newer than the last download, it also deletes the cached PNG files so
 * the icon is loaded again. onTotal fills the shared position and log objects with the total and
 * the date string that downloadCategories reads after the sync.
 */
package app.poi.data;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.services.AppSettings;
import app.routing.AppUtils;
import iconcache.DiskIconCache;
import iconcache.IconCaches;
import iconcache.PoiIconCache;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadListener implements PoiApiClient.CategoryVisitor {
    public final Activity activity;
    public final AtomicInteger position;
    public final AtomicInteger counter;
    public final StringBuilder log;

    @Override
    public final void onCategory(Poi poi) {
        PoiIconCache poiIconCache = IconCaches.poiIconCache;
        int i = poi.poiId;
        // Categories not already in the icon cache are ignored entirely.
        if (poiIconCache.contains(i)) {
            Activity activity = this.activity;
            if (activity != null && (activity instanceof BaseActivity)) {
                ((BaseActivity) activity).showMessage(PoibaseApp.getInstance().getString(R.string.category) + ": " + poi.name, this.position.get(), this.counter.addAndGet(1));
            }
            poiIconCache.put(poi);
            // icons are only removed when one of the change dates is newer than the last category download
            String str = poi.iconModified88;
            // iconModified88, iconModified44 and category are each checked in turn as a date. An
            // empty value counts as unchanged, while a value for which timeOrDefault falls back
            // becomes Long.MAX_VALUE and so counts as newer. For example, with a stored timestamp
            // T, an iconModified44 at T + 1 reaches the deletion below.
            if (str == null || str.length() <= 0 || AppUtils.timeOrDefault(AppUtils.parseIsoDate(poi.iconModified88), Long.MAX_VALUE) <= AppSettings.categoriesTimestamp.longValue()) {
                String str2 = poi.iconModified44;
                if (str2 == null || str2.length() <= 0 || AppUtils.timeOrDefault(AppUtils.parseIsoDate(poi.iconModified44), Long.MAX_VALUE) <= AppSettings.categoriesTimestamp.longValue()) {
                    String str3 = poi.category;
                    if (str3 == null || str3.length() <= 0 || AppUtils.timeOrDefault(AppUtils.parseIsoDate(str3), Long.MAX_VALUE) <= AppSettings.categoriesTimestamp.longValue()) {
                        return;
                    }
                }
            }
            DiskIconCache diskIconCache = IconCaches.diskIconCache;
            // All four folders are cleared before load asks the disk cache for the icon again.
            new File(DiskIconCache.getDirectory(), "/22x22/" + i + ".png").delete();
            new File(DiskIconCache.getDirectory(), "/44x44/" + i + ".png").delete();
            new File(DiskIconCache.getDirectory(), "/88x88/" + i + ".png").delete();
            new File(DiskIconCache.getDirectory(), "/warning/" + i + ".png").delete();
            diskIconCache.load(i, 2);
        }
    }

    @Override
    public final void onTotal(int i, String str) {
        this.log.append(str);
        this.position.set(i);
    }

    public DownloadListener(FragmentActivity activity, AtomicInteger position, AtomicInteger counter, StringBuilder log) {
        this.activity = activity;
        this.position = position;
        this.counter = counter;
        this.log = log;
    }
}
