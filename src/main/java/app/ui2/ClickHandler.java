/*
 * PoiApiClient visitor that stores each visited CampingPoi in IconCaches.bitmapCache and returns
 * true from both the per-POI and per-page callbacks.
 */
package app.ui2;

import app.poi.data.CampingPoi;
import app.poi.data.PoiApiClient;
import iconcache.IconCaches;

public final class ClickHandler implements PoiApiClient.PoiVisitor {
    @Override
    public boolean onPoi(CampingPoi poi, Object extra) {
        IconCaches.bitmapCache.cachePoi(poi);
        return true;
    }

    @Override
    public boolean onPage(int page, int count, int totalHits, String lastSort, Object extra) {
        return true;
    }
}
