/*
 * Adds premiumIds to the id sets: a set of point ids filled from the selected ids and from a
 * server request for the selected categories. Every read or write of premiumIds here locks on the
 * interned "catLock" literal, which the base class also locks on when an id is deselected. load
 * restores a serialized instance or starts an empty one. syncPremium rebuilds the cache only when
 * it is missing or empty, so a category change, which clears the cache, is what makes the next
 * sync fetch again.
 */
package app.camera;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.campinginfo.CampingInfoFilters;
import de.calrenix.poibase.services.AppSettings;

import app.poi.data.Poi;
import app.poi.data.PoiApiClient;
import app.poi.data.PoiRequest;
import app.routing.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;

/*****************************************************
 * Category set with a cache of premium ids,
 * guarded by the "catLock" lock.
 */
public final class CategoryCache extends CameraCategorySet {

    /**
     * Stays null until first filled, and clearCache empties it but keeps the object.
     */
    public HashSet<Integer> premiumIds;

    /**
     * Reads a stored cache from the given file, or creates an empty one.
     */
    public static CategoryCache load(String fileName) {
        PoibaseApp app = PoibaseApp.getInstance();
        int settingsState = AppSettings.appStarted;
        CategoryCache cache = (CategoryCache)
                AppUtils.readObjectFromFile(app, fileName);
        // A null result from the file read gives a fresh empty cache instead of an error.
        if (cache == null) {
            cache = new CategoryCache();
        }
        return cache;
    }

    @Override
    public final void addToCache(int id) {
        synchronized ("catLock") {
            // Created lazily with room for 1000 ids.
            if (premiumIds == null)
                premiumIds = new HashSet<>(1000);
            if (premiumIds != null)
                premiumIds.add(id);
        }
    }

    @Override
    public final void clearCache() {
        synchronized ("catLock") {
            if (premiumIds != null) {
                premiumIds.clear();
            }
        }
    }

    /**
     * 1 camping
     * 2 stellplatz
     * 3 markt
     * 4 none
     */
    public final int getCampingType() {
        int campingType = 4;
        // The lookup runs only when hasUnsyncedCamping reports true, and otherwise the result
        // stays 4.
        if (hasUnsyncedCamping()) {

            // The first selected id, in getAllIds order, found in one of the lists decides the
            // type, and an id in several lists counts as camping before markt before stellplatz.
            for (final Integer id : CampingInfoFilters.categoryLists.getAllIds()) {
                if (!selectedIds.contains(id)) continue;
                if (CampingInfoFilters.categoryLists.getCampingIds().contains(id)) {
                    campingType = 1;
                } else if (CampingInfoFilters.categoryLists.getMarktIds().contains(id)) {
                    campingType = 3;
                } else if (CampingInfoFilters.categoryLists.getStellplatzIds().contains(id)) {
                    campingType = 2;
                }
                if (campingType != 4) break;
            }
        }
        return campingType;
    }

    public final String toCsv() {
        String csv = "";
        synchronized ("catLock") {
            // Returns "" when nothing is cached, and the order of ids follows HashSet iteration,
            // which is unspecified.
            if (premiumIds != null && premiumIds.size() > 0) {
                csv = AppUtils.joinToString(new ArrayList<>(
                        premiumIds));
            }
        }
        return csv;
    }

    public final boolean hasUnsyncedCamping() {
        // With the camping filter off, any non-empty set counts; with it on, the result is true
        // only if some id from getAllIds is not selected.
        if (!AppUtils.isCampingFilterEnabled()) return !isEmpty();
        if (isEmpty()) return false;
        for (final int id : CampingInfoFilters.categoryLists.getAllIds()) {
            if (!selectedIds.contains(id)) return true;

        }
        return false;
    }

    /**
     * Fills an empty cache with the selected ids and requests the
     * premium pois of all categories.
     */
    public final void syncPremium() {
        synchronized ("catLock") {
            // A non-empty cache is kept as it is, so repeated calls do not fetch again.
            if (premiumIds == null || premiumIds.isEmpty()) {
                if (categoryIds.isEmpty() && selectedIds.isEmpty())return;

                // Capacity allows 100 entries per category plus the selected ids, so 2 categories
                // and 5 selected ids give 205.
                premiumIds = new HashSet<>(
                        100 * categoryIds.size() + selectedIds.size());
                premiumIds.addAll(selectedIds);
                final int cachedCount = premiumIds.size();
                final int size = categoryIds.size();
                // With no categories nothing is fetched, and the cache then holds only the
                // selected ids.
                if (size > 0) {
                    String groupers = "";
                    // Example: categories {3, 7} give "3,7" once the trailing comma is cut, in
                    // HashSet iteration order.
                    for (final Integer catId : categoryIds) {
                        groupers = groupers + catId + ",";
                    } // end for categoryIds
                    if (groupers.endsWith(","))
                        groupers = groupers.substring(
                                0, groupers.length() - 1);
                    final PoiRequest request = new PoiRequest();
                    request.groupId = groupers;
                    request.attributes = "premium";
                    request.limit = "0";
                    PoibaseApp.getInstance().settings.fetchCategories(request, new PoiApiClient.CategoryVisitor() {

                        @Override
                        public void onTotal(int total, String status) {

                        }

                        @Override
                        public void onCategory(Poi poi) {
                            // Each delivered poi is added under the same lock, and because Java
                            // monitors are reentrant this also works if the callback runs on the
                            // thread still holding the lock inside syncPremium.
                            synchronized ("catLock") {
                                    premiumIds.add(poi.poiId);
                            }
                        }
                    });
                }
            }
        }
    }

    public final HashSet<Integer> getPremiumIds() {
        // Returns the field itself rather than a copy, so it may be null and callers see later
        // changes.
        return premiumIds;
    }
}
