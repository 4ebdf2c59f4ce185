package petrol.routing;

import app.poi.data.Poi;
import app.poi.data.PoiApiClient;
import iconcache.IconCaches;

/**
 * Puts every POI delivered by the category sync into poiIconCache; totals are ignored.
 */
public final class MarkLoadCallback implements PoiApiClient.CategoryVisitor {
    @Override
    public void onTotal(int numTotal, String label) {
        // totals are not needed here
    }

    @Override
    public void onCategory(Poi poi) {
        // store loaded POI in the cache as well
        IconCaches.poiIconCache.put(poi);
    }
}
