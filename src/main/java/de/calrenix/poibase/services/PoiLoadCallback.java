/*
 * Category visitor for category syncs: it caches each received category in the icon cache and
 * downloads its icon when no icon file exists yet.
 */
package de.calrenix.poibase.services;

import app.poi.data.Poi;
import app.poi.data.PoiApiClient;

import iconcache.IconCaches;

public final class PoiLoadCallback implements PoiApiClient.CategoryVisitor {

    @Override
    public final void onCategory(Poi poi) {
	IconCaches.poiIconCache.put(poi);
	if (!poi.hasIconFile()) {
	    poi.downloadIcon();
	}
    }

    @Override
    public final void onTotal(int total, String poiCategoryIds) {
    }
}
