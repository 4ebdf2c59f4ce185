/*
 * Query visitor that stores each POI it is given into the target price entry's waypoint field, so
 * the last POI delivered is the one kept.
 */
package app.poi.data;

public final class ItemSelectListener implements PoiApiClient.PoiVisitor {

    public final PriceParser.PriceEntry target;

    public ItemSelectListener(PriceParser.PriceEntry target) {
        this.target = target;
    }

    @Override
    public final boolean onPage(int index, int pageSize, int totalPages, String score, Object source) {
        return true;
    }

    @Override
    public final boolean onPoi(CampingPoi poi, Object source) {
        target.waypoint = poi;
        return true;
    }
}
