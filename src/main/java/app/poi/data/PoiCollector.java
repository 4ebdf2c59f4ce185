/*
 * A visitor that appends each POI it receives to the caller's list. Both callbacks always return
 * true, and page information is ignored.
 */
package app.poi.data;

import java.util.ArrayList;

public final class PoiCollector implements PoiApiClient.PoiVisitor {
    public final ArrayList collected;

    public PoiCollector(ArrayList collected) {
        this.collected = collected;
    }

    @Override
    public boolean onPoi(CampingPoi poi, Object userObject) {
        collected.add(poi);
        return true;
    }

    @Override
    public boolean onPage(int pages, int pageNum, int poiCount, String message, Object userObject) {
        return true;
    }

}
