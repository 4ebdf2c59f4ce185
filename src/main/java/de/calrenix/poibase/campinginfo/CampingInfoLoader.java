/*
 * Refreshes the lists of CampingInfoCategories with categories fetched from the campingInfo
 * external source and caches them to files. fetchCategories passes each category to
 * CampingInfoResultCallback, which sorts it into the local lists. Those lists are read as soon as
 * the call returns, so only entries delivered by then are used.
 */
package de.calrenix.poibase.campinginfo;

import app.poi.data.PoiRequest;
import app.routing.AppUtils;

import de.calrenix.poibase.app.PoibaseApp;

import java.util.ArrayList;

public final class CampingInfoLoader implements Runnable {

    public final CampingInfoFilters.CampingInfoCategories categories;

    public CampingInfoLoader(CampingInfoFilters.CampingInfoCategories categories) {
        this.categories = categories;
    }

    @Override
    public void run() {

        ArrayList<CampingInfoFilters.CampingInfoCategories.CategoryEntry> campingList = new ArrayList<>(10);
        ArrayList<CampingInfoFilters.CampingInfoCategories.CategoryEntry> stellplatzList = new ArrayList<>(5);
        ArrayList<CampingInfoFilters.CampingInfoCategories.CategoryEntry> marktList = new ArrayList<>(5);

        // Asks only for external_id, which the callback uses to sort categories. The callback
        // takes its lists in the order camping, markt, stellplatz, matching the order passed
        // below.
        PoiRequest request = new PoiRequest();
        request.attributes = "external_id";
        request.limit = "0";
        request.externalSource = "campingInfo";

        // fill lists
        PoibaseApp.getInstance().settings.fetchCategories(request, new CampingInfoResultCallback(campingList, marktList, stellplatzList));

        // categories
        if (!campingList.isEmpty()) {
            // A list is replaced only when the fetch found entries of its kind, so an empty result
            // keeps the previous or default entries.
            categories.campingList.clear();
            categories.campingList.addAll(campingList);
        }
        if (!stellplatzList.isEmpty()) {
            categories.stellplatzList.clear();
            categories.stellplatzList.addAll(stellplatzList);
        }
        if (!marktList.isEmpty()) {
            categories.marktList.clear();
            categories.marktList.addAll(marktList);
        }

        // save caching file
        AppUtils.writeObjectToFile(PoibaseApp.getInstance(), categories.campingList, "camping.db");
        // All three lists are written on every run, including any that were left unchanged.
        AppUtils.writeObjectToFile(PoibaseApp.getInstance(), categories.stellplatzList, "stellplaetze.db");
        AppUtils.writeObjectToFile(PoibaseApp.getInstance(), categories.marktList, "markt.db");
    }
}
