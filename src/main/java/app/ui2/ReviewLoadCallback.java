/*
 * Receives query results for a ReviewLoader: onPoi stores each visited poi's reviews on the
 * loader's fragment, so a later poi replaces the earlier list. Both callbacks return true.
 */
package app.ui2;

import app.poi.data.CampingPoi;
import app.poi.data.PoiApiClient;

public final class ReviewLoadCallback implements PoiApiClient.PoiVisitor {
    public final ReviewLoader loader;

    public ReviewLoadCallback(ReviewLoader loader) {
        this.loader = loader;
    }

    @Override
    public final boolean onPage(int pageNo, int pageCount, int totalItems, String loadId, Object param) {
        return true;
    }

    @Override
    public final boolean onPoi(CampingPoi poi, Object param) {
        loader.fragment.reviews = poi.reviews;
        return true;
    }
}
