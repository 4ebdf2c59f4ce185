/*
 * Base for search screens that run a PoiSearchTask and receive its callbacks. Each start method
 * clears pending markers and fixes the search center. It then builds a fresh task, configures it
 * and executes it. getPosition returns that center. onResults opens results through the task or
 * shows a no-results dialog, and cancellation is passed to the UI thread.
 */
package app.ui2;

import com.here.android.mpa.common.GeoCoordinate;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.campinginfo.CampingInfoFilters;
import de.calrenix.poibase.gui.MapPoiController;
import de.calrenix.poibase.gui.RouteListAdapter2;
import de.calrenix.poibase.gui.SearchMenuActivity;
import de.calrenix.poibase.services.PoiwarnerService;

import app.camera.CategoryCache;
import app.routing.AppUtils;
import app.routing.PoiSearchTask;

import geo.GeoPoint;

import java.util.ArrayList;

public abstract class SearchActivityBase extends SearchMenuActivity2 implements
		PoiSearchTask.SearchTaskCallbacks {

    /**
     * Set by each start method before the task executes; null until the first search.
     */
    public GeoPoint searchCenter;

    /**
     * Holds the most recently started task; onResults opens results through it.
     */
    public PoiSearchTask searchTask;

    @Override
    public final GeoPoint getPosition() {
        return this.searchCenter;
    }

    @Override
    public final void onSearchCancelled() {
        // runOnUiThread runs the runnable at once when already on the UI thread, and otherwise
        // queues it. The activity fills both of its constructor arguments.
        runOnUiThread(new SearchDoneRunnable(this, this));
    }

    @Override
    public final void onResults(GeoCoordinate center, ArrayList results) {
        // results must not be null, or size() throws. An empty list shows the no-results message
        // instead of opening an empty result screen.
        if (results.size() > 0) {
            searchTask.openResults(this, results, center);
        }
        else {
            AppUtils.showInfoDialogOnMain(getString(R.string.searchNoResults));
        }
    }

    @Override
	public void onResume() {
		super.onResume();
	}

    public final void startSearch(String query, int sortBy, boolean byName) {
        PoiSearchTask.cleanupPendingMarkers();
        // A pending waypoint takes the center from the last known location; otherwise the
        // service's best location is used. Whichever is used must be non-null.
        if (RouteListAdapter2.hasPendingWaypoint()) {
            searchCenter = new GeoPoint(SearchMenuActivity.lastKnownLocation.getLatitude(), SearchMenuActivity.lastKnownLocation.getLongitude());
        }
        else {
            searchCenter = new GeoPoint(PoiwarnerService.getBestLocation().getLatitude(), PoiwarnerService.getBestLocation().getLongitude());
        }
        searchTask = new PoiSearchTask(this);
        searchTask.category = "";
        searchTask.searchAround = false;
        searchTask.searchByName = false;
        // byName feeds both showFavorites and cancelled, while searchByName stays false;
        // startSearch(q, 0, true) sets both to true.
        searchTask.showFavorites = byName;
        searchTask.cancelled = byName;
        // The radius is fixed here, whereas the camping search takes it as a parameter.
        searchTask.radius = 20000;
        searchTask.searchQuery = query;
        searchTask.sortOrder = sortBy;
        // An AsyncTask can execute only once, so every start builds a new task.
        searchTask.execute();
    }

	public final void startCampingSearch(int type, int sortBy, int radius, boolean showFavorites, boolean cancelled){
        PoiSearchTask.cleanupPendingMarkers();
        if (RouteListAdapter2.hasPendingWaypoint()) {
            searchCenter = new GeoPoint(SearchMenuActivity.lastKnownLocation.getLatitude(), SearchMenuActivity.lastKnownLocation.getLongitude());
        }
        else {
            searchCenter = new GeoPoint(PoiwarnerService.getBestLocation().getLatitude(), PoiwarnerService.getBestLocation().getLongitude());
        }
        searchTask = new PoiSearchTask(this);
        searchTask.useCurrentPosition = false;
        searchTask.category = "";
        // Type 2 only sets searchAround. Types without a branch below, such as 2 or 3, get no
        // filter from this method.
        searchTask.searchAround = type == 2;
        if (type == 1) {
            CategoryCache filter = MapPoiController.createSelections();
            // An empty user selection is replaced by every id in categoryIdsD, so choosing nothing
            // means searching all of those categories.
            if (filter.isEmpty()) {
                // nichts ausgewählt -> alles anzeigen
                for (int categoryId : CampingInfoFilters.categoryIdsD) {
                    filter.setSelected(categoryId, true);
                }
            }
            searchTask.filter = filter;
        } else if (type == 8 || type == 9) {
            CategoryCache filter = MapPoiController.createSelections();
            if (filter.isEmpty()) {
                // nichts ausgewählt -> alles anzeigen
                for (int categoryId : CampingInfoFilters.categoryIdsD) {
                    filter.setSelected(categoryId, true);
                }
            }
            searchTask.filter = filter;
            if (type == 8) {
                searchTask.avoidTolls = true;
            }
            else if (type == 9) {
                searchTask.avoidHighways = true;
            }
        } else if (type == 4){
            // Types 4, 5 and 6 ignore the user's selection. Each builds a fresh filter from one
            // fixed list: getCampingIds, getStellplatzIds and getMarktIds respectively.
            ArrayList<Integer> sites = CampingInfoFilters.categoryLists.getCampingIds();
            CategoryCache tempcache = new CategoryCache();
            for (int cat : sites) {
                tempcache.setSelected(cat, true);
            }
            searchTask.filter = tempcache;
            searchTask.useCurrentPosition = false;
        } else if (type == 5){
            ArrayList<Integer> spots = CampingInfoFilters.categoryLists.getStellplatzIds();
            CategoryCache tempcache = new CategoryCache();
            for (int cat : spots) {
                tempcache.setSelected(cat, true);
            }
            searchTask.filter = tempcache;
            searchTask.useCurrentPosition = false;
        } else if (type == 6) {
            ArrayList<Integer> sites = CampingInfoFilters.categoryLists.getMarktIds();
            CategoryCache tempcache = new CategoryCache();
            for (int cat : sites) {
                tempcache.setSelected(cat, true);
            }
            searchTask.filter = tempcache;
            searchTask.useCurrentPosition = false;
        } else if (type == 7) {
            // At filter level 4, type 7 searches by the query "512" instead of a filter. Otherwise
            // it takes the map holder's camping info filter and uses the current position.
            if (CampingInfoFilters.instance.filterState.level == 4) {
                searchTask.searchQuery = "512";
                searchTask.useCurrentPosition = false;
            }
            else {
                CategoryCache filter = PoibaseApp.getInstance().mapHolder.getCampingInfo();
                searchTask.filter = filter;
                searchTask.useCurrentPosition = true;
            }
        }
        // Settings shared by every type are applied after the branches; none of them overlaps a
        // field the branches set.
        searchTask.searchByName = false;
        searchTask.showFavorites = showFavorites;
        searchTask.cancelled = cancelled;
        searchTask.radius = radius;
        searchTask.sortOrder = sortBy;
        searchTask.execute();
	}
}
