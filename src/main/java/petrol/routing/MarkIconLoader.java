/*
 * Background task that fillPriceSection starts when a station's icon is missing from the disk
 * cache. If the POI icon cache lacks the POI, it first requests that POI's category data. It then
 * loads the icon into the disk cache and, on success, posts a MarkIconApplier to the current main
 * activity's UI thread.
 */
package petrol.routing;

import android.app.Activity;
import android.widget.LinearLayout;

import de.calrenix.poibase.app.PoibaseApp;

import app.poi.data.PoiRequest;
import app.routing.AppUtils;
import iconcache.IconCaches;

import java.util.ArrayList;

public final class MarkIconLoader implements Runnable {
    private final PetrolRouteInfo outer;
    final int poiId;
    final LinearLayout l;

    public MarkIconLoader(PetrolRouteInfo outer, int poiId, LinearLayout l) {
        this.outer = outer;
        this.poiId = poiId;
        this.l = l;
    }

    @Override
    public void run() {
        // check if POI is cached
        if (IconCaches.poiIconCache.get(poiId) == null) {
            // The request covers a single id. formatIntRanges turns the one-element list into the
            // id string, and an empty result leaves catId unset.
            PoiRequest r = new PoiRequest();

            ArrayList<Integer> idList = new ArrayList<>();
            idList.add(poiId);

            String poiIds = AppUtils.formatIntRanges(idList);
            if (!poiIds.isEmpty()) {
                r.catId = poiIds;
            }

            r.attributes = "all";
            r.limit = "0";
            // Results arrive through MarkLoadCallback, which puts each returned POI into the POI
            // icon cache.
            PoibaseApp.getInstance().settings.syncCategories(r, new MarkLoadCallback());
        }

        // load in background
        if (IconCaches.diskIconCache.load(poiId, 1)) {
            final Activity activity = outer.getMainActivity();

            if (activity != null) {
                // show icon that was loaded
                activity.runOnUiThread(new MarkIconApplier(this));
            }
        }
    }
}
