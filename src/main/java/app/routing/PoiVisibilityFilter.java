/*
 * Visits each loaded camping POI and caches it when it is visible and not deleted, possibly
 * promoting one of its categories to main category. It then applies the opening-date and
 * opening-times filters from CampingInfoFilters. POIs that pass go into the search task's result
 * ids, and their first category id is collected into excludedIds when the icon cache lacks it.
 * Every callback returns true, so a filtered-out POI differs only by never reaching the result
 * list.
 */
package app.routing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.poi.data.CampingPoi;
import app.poi.data.Poi;
import app.poi.data.PoiApiClient;
import app.ui.CampingCategory;
import de.calrenix.poibase.campinginfo.CampingInfoFilters;
import iconcache.IconCaches;

import java.util.HashSet;
import java.util.Set;

public final class PoiVisibilityFilter implements PoiApiClient.PoiVisitor {

    /**
     * Its resultIds receives the id of every POI that passes the filters.
     */
    @NonNull public final PoiSearchTask poiSearchTask;

    /**
     * The caller's own set, not a copy; it gains main category ids that poiIconCache does not yet
     * hold.
     */
    @NonNull public final Set<Integer> excludedIds;

    public PoiVisibilityFilter(@NonNull PoiSearchTask poiSearchTask,
                               @NonNull HashSet<Integer> excludedIds) {
        this.poiSearchTask = poiSearchTask;
        this.excludedIds = excludedIds;
    }

    @Override
    public boolean onPage(int poiCount, int page, int pageCount,
                          @Nullable String resultCounterText, Object data) {
        // Paging information is not used.
        return true;
    }

    @Override
    public boolean onPoi(@NonNull CampingPoi poi, Object data) {
        // Deleted or map-hidden POIs are neither cached nor counted.
        if(!poi.deleted && poi.isVisibleOnMap()) {

            // The POI replaces its stored copy (and drops a stale marker group) before filtering,
            // so POIs the filter rejects below are stored too.
            IconCaches.bitmapCache.removePoi(null, poi);

            IconCaches.bitmapCache.cachePoi(poi);

            // currentlyOpened is boxed, so the null check must come before == 2; the first
            // category whose cache entry is flagged then becomes the main one, and with none
            // flagged the order stays.
            if(poi.contact != null && poi.contact.currentlyOpened != null && poi.contact.currentlyOpened == 2) {
                // Erste markierte Kategorie als Hauptkategorie setzen
                for (int poiId : poi.categoryIds) {
                    Poi index = IconCaches.poiIconCache.get(poiId);
                    if (index != null && index.isFlagged) {
                        poi.promoteCategory(poiId);
                        break;
                    }
                }
            }
            // Hauptkategorie ist flagged
            else if(poi.getMainCategory() != null && poi.getMainCategory().isFlagged){
                // When the main category itself is flagged, the first category outside 23990 to
                // 23996 is promoted; if every id lies in that range, nothing changes.
                for(int poiId : poi.categoryIds) {
                    if(poiId >= 23990 && poiId <= 23996) {
                        continue; // Kategorien 23990-23996 überspringen
                    }
                    poi.promoteCategory(poiId);
                    break;
                }
            }

            // Filter
            CampingInfoFilters myFilters = CampingInfoFilters.instance;
            CampingCategory openOnlyCategory;
            CampingCategory openAtCategory = null;
            // Date-based filtering applies only at filter level 1, and the opening-date item
            // counts only while it is selected.
            if(myFilters.filterState.level == 1) {
                openAtCategory = myFilters.findItem("Ge\u00f6ffnet:");
                if(openAtCategory != null && openAtCategory.selected == false) {
                    openAtCategory = null;
                }
            }
            if(openAtCategory != null){
                // isOpenAt gives null when it cannot decide; such a POI is dropped only if the
                // opening-times-only item is selected, while a definite false always drops it.
                Boolean isOpenTime = poi.isOpenAt(openAtCategory.dates[0], openAtCategory.dates[1]);
                if (isOpenTime == null) {
                    openOnlyCategory = myFilters.findItem("Nur Pl\u00e4tze mit \u00d6ffnungszeiten");
                    if (openOnlyCategory != null && openOnlyCategory.selected) {
                        return (true);
                    }
                } else if(!isOpenTime) {
                    return (true);  // Filter trifft zu
                }
            } else if(myFilters.filterState.level == 1) {
                // Without a date selection, the opening-times-only item drops POIs whose contact
                // or opening-times text is missing or empty.
                openOnlyCategory = myFilters.findItem("Nur Pl\u00e4tze mit \u00d6ffnungszeiten");
                if(openOnlyCategory != null && openOnlyCategory.selected){
                    if(poi.contact == null || poi.contact.openingTimes == null || poi.contact.openingTimes.length() == 0){
                        return (true);
                    }
                }
            }

            // Als Treffer vormerken
            poiSearchTask.resultIds.add(poi.poiId);

            // Hauptkategorie ohne geladenen Eintrag merken
            int categoryPoi = poi.categoryIds.get(0);
            // The first category id was read with get(0), which throws on an empty list, so each
            // passing POI needs at least one category.
            if(IconCaches.poiIconCache.contains(categoryPoi) == false) {
                excludedIds.add(categoryPoi);
            }
        }

        return true;
    }
}
