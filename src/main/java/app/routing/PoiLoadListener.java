/*
 * Category visitor that adds each received category to the in-memory POI icon cache and asks the
 * disk icon cache to load that id's icon only when the disk cache lacks it; the total hint is
 * ignored.
 */
package app.routing;

import app.poi.data.Poi;
import app.poi.data.PoiApiClient;
import iconcache.IconCaches;

public final class PoiLoadListener implements PoiApiClient.CategoryVisitor
{
    @Override
    public void onCategory(Poi poi) {
        // Kategorie ergänzen
        IconCaches.poiIconCache.put(poi);

        // Icon laden, falls nicht gecached
        if (IconCaches.diskIconCache.contains(poi.poiId)) {
            // gecached
        } else {
            IconCaches.diskIconCache.load(poi.poiId, 1);
        }
    }

    @Override
    public void onTotal(int totalHint, String text) {
        // do nothing
    }
}
