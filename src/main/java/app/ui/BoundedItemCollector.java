/*
 * Visitor for the POI client that gathers POIs into a list the caller provides, up to a fixed
 * limit.
 */
package app.ui;

import java.util.ArrayList;

import app.poi.data.PoiApiClient;
import app.poi.data.CampingPoi;

// Collects POIs until the given limit is reached
public final class BoundedItemCollector implements PoiApiClient.PoiVisitor {
	public final ArrayList<CampingPoi> items;
	public final int limit;

	/**
	 * The list is the caller's own and is filled in place, so it can already hold items.
	 */
	public BoundedItemCollector(int limit, ArrayList<CampingPoi> items) {
		this.items = items;
		this.limit = limit;
	}

	@Override
	public final boolean onPage(int page, int size, int totalCount, String type, Object userData) {
		// Ignores every page event and always returns true.
		return true;
	}

	@Override
	public final boolean onPoi(CampingPoi poi, Object userData) {
		// Only adds while below the limit, and POIs past it are dropped. With limit 3 and 2 items,
		// one more is added. Returns true even after the list is full.
		if (items.size() < limit) {
			items.add(poi);
		}

		return true;
	}
}
