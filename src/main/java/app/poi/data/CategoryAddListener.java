/*
 * Processes each category as it is visited. It registers the category in the in-memory icon cache
 * and builds a flag mask from the category's type, its mobile and speed-camera settings, and
 * whether it lies on the current route. That mask is written to every pois row whose category text
 * contains "#id#". The first time a category with no disk icon is seen, it shows a "save" message
 * and starts loading the icon from disk.
 */
package app.poi.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.BaseActivity;

import app.routing.RouteManager2;

import app.ui2.TextUpdater;

import iconcache.DiskIconCache;
import iconcache.IconCaches;

import java.util.HashSet;
import java.util.Set;

public final class CategoryAddListener implements PoiApiClient.CategoryVisitor {

    public final Set savedIds;
    public final Context context;

    public CategoryAddListener(HashSet savedIds, Context context) {
        this.savedIds = savedIds;
        this.context = context;
    }

    @Override
    public void onCategory(Poi category) {

        IconCaches.poiIconCache.put(category);

        // Bits are 0x10 potential mobile, 2 speed cams, 4 type "pois", 8 type "route" and 0x40 on
        // the route. For example, a speed-cam category on the route gives 2 | 0x40 = 0x42.
        long itemFlags = (category.isPotentialMobile()) ? 0x10 : 0;

        if (category.isSpeedCams()) {
            itemFlags |= 2;
        }

        if (category.type.compareToIgnoreCase("pois") == 0) {
            itemFlags |= 4;
        }

        if (category.type.compareToIgnoreCase("route") == 0) {
            itemFlags |= 8;
        }

        if (RouteManager2.INSTANCE.isPoiOnRoute(category.poiId)) {
            itemFlags |= 0x40;
        }

        SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();

        // The two updates replace every other bit but keep bit 0x20 as it was. With itemFlags
        // 0x42, rows without 0x20 get 0x42 and rows with it get 0x62.
        db.execSQL("update pois set flag=" + itemFlags + " where category LIKE '%#" + category.poiId + "#%' AND (flag & 32) == 0");
        db.execSQL("update pois set flag=" + (itemFlags | 0x20L) + " where category LIKE '%#" + category.poiId + "#%' AND (flag & 32) == 32");

        DiskIconCache diskCache = IconCaches.diskIconCache;
        // savedIds holds the ids whose load was already started here, so a category visited again
        // does not start a second load.
        if (!diskCache.contains(category.poiId) &&
                !savedIds.contains(category.poiId)) {

            Context context = this.context;

            // The context must be a BaseActivity at this point, or the cast throws
            // ClassCastException.
            BaseActivity activity = (BaseActivity) context;

            String text = context.getString(R.string.save) + " " + category.name;

            if (activity.progressDialog != null) {
                // The text change is posted through runOnUiThread. It is skipped when the activity
                // shows no progress dialog.
                activity.runOnUiThread(new TextUpdater(activity, text));
            }

            savedIds.add(category.poiId);
            diskCache.load(category.poiId, 2);

        }

    }

    @Override
    public void onTotal(int total, String title) {
        // ignore
    }

}
