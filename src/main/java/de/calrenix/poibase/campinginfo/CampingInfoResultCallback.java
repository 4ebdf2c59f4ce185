/*
 * Sorts fetched categories into camping, markt and stellplatz entry lists by a tag in their
 * external id. Each entry keeps the poi id, and camping entries also keep a level.
 */
package de.calrenix.poibase.campinginfo;

import app.poi.data.Poi;
import app.poi.data.PoiApiClient;
import app.routing.AppUtils;

import java.util.ArrayList;

public final class CampingInfoResultCallback implements PoiApiClient.CategoryVisitor {

    public final ArrayList campingIds;
    public final ArrayList marktIds;
    public final ArrayList stellplatzIds;

    public CampingInfoResultCallback(ArrayList campingIds, ArrayList marktIds, ArrayList stellplatzIds) {

        this.campingIds = campingIds;
        this.marktIds = marktIds;
        this.stellplatzIds = stellplatzIds;
    }

    @Override
    public void onCategory(Poi poi) {
        // Tags are tested in the order cps, cpm, cpp, so an id containing several goes only to the
        // first match; ids with none are ignored.
        if (poi.externalId.contains("cps")) {
            String ext = poi.externalId;
            // The level is the single character after the last cps, for example 3 for x_cps3. A
            // non-digit gives 0, and an id that ends in cps makes substring throw.
            String catLevelStr = ext.substring(ext.lastIndexOf("cps") + 3, ext.lastIndexOf("cps") + 4);
            int level = (AppUtils.isNumeric(catLevelStr) ? Integer.parseInt(catLevelStr) : 0);
            CampingInfoFilters.CampingInfoCategories.CategoryEntry e = new CampingInfoFilters.CampingInfoCategories.CategoryEntry(poi.poiId, level);
            campingIds.add(e);
        } else if (poi.externalId.contains("cpm")) {
            CampingInfoFilters.CampingInfoCategories.CategoryEntry entry = new CampingInfoFilters.CampingInfoCategories.CategoryEntry(poi.poiId, 0);
            marktIds.add(entry);
        } else if (poi.externalId.contains("cpp")) {
            CampingInfoFilters.CampingInfoCategories.CategoryEntry entry = new CampingInfoFilters.CampingInfoCategories.CategoryEntry(poi.poiId, 0);
            stellplatzIds.add(entry);
        }
    }

    @Override
    public void onTotal(int total, String from) {
        // not used
    }
}
