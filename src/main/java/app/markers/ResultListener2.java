/*
 * Category visitor that stores each category the POI API returns in the shared icon cache and
 * ignores the reported totals.
 */
package app.markers;

import app.poi.data.Poi;
import app.poi.data.PoiApiClient;
import iconcache.IconCaches;

public final class ResultListener2 implements PoiApiClient.CategoryVisitor {
    @Override
    public void onCategory(final Poi category) {
        IconCaches.poiIconCache.put(category);
    }

    @Override
    public void onTotal(int total, String serverTime) {
    }
}
