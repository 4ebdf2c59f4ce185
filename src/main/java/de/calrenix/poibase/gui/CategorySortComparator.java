/*
 * Compares search-result entries for sorting. The mode is read from the adapter's activity on
 * every call, so one comparator keeps working after sortOrder changes. The label modes look up
 * each entry's POI in the bitmap cache and compare the SearchResultAdapter.getPoiLabel results,
 * ignoring case.
 */
package de.calrenix.poibase.gui;

import java.util.Comparator;

import app.poi.data.CampingPoi;
import iconcache.IconCaches;

/**
 * Orders search results by the owner activity's sortOrder: 1 by distance, 2 by weight, 3 by label
 * A-Z, and any other value by label Z-A.
 */
public final class CategorySortComparator implements Comparator<SearchResultAdapter.RouteEntry> {

  public final SearchResultAdapter owner;
  public CategorySortComparator(SearchResultAdapter owner) {
    this.owner = owner;
  }
  @Override
  public int compare(SearchResultAdapter.RouteEntry p1, SearchResultAdapter.RouteEntry p2) {
    // Read on each call rather than cached in the constructor.
    int mSortMode = this.owner.activity.sortOrder;
    if (mSortMode == 2) {
      // by weight, entries without weight (-1) last, then by distance
      if (p1.weight != p2.weight) {
        // For example, weights -1 and 2.5 give 1, which places the unweighted entry after the
        // other. Equal weights, including both being -1, fall through to distance.
        if (p1.weight == -1) {
          return 1;
        }
        if (p2.weight == -1) {
          return -1;
        }
        return Float.compare(p1.weight, p2.weight);
      }
      return p1.routeDistance - p2.routeDistance;
    }
    if (mSortMode == 1) {
      return p1.routeDistance - p2.routeDistance;
    }
    if (mSortMode == 3) {
      CampingPoi poi1 = IconCaches.bitmapCache.getPoi(p1.poiId);
      CampingPoi poi2 = IconCaches.bitmapCache.getPoi(p2.poiId);
      String namePoi1 = SearchResultAdapter.getPoiLabel(poi1);
      String namePoi2 = SearchResultAdapter.getPoiLabel(poi2);
      return namePoi1.compareToIgnoreCase(namePoi2);
    }
    CampingPoi poi1 = IconCaches.bitmapCache.getPoi(p1.poiId);
    CampingPoi poi2 = IconCaches.bitmapCache.getPoi(p2.poiId);
    String namePoi1 = SearchResultAdapter.getPoiLabel(poi1);
    String namePoi2 = SearchResultAdapter.getPoiLabel(poi2);
    // The arguments are swapped relative to mode 3 to reverse the order.
    return namePoi2.compareToIgnoreCase(namePoi1);
  }
}
