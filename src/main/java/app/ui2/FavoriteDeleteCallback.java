/*
 * Runs when the user confirms a delete on the search result screen. In favorites mode it deletes
 * the given POI ids from the favorites table. It then deletes address favorites whose cached
 * entries carry a POI id of zero or less, matched by scaled coordinates. Each of these steps
 * prunes and then clears the first in-memory favorite slot. Outside favorites mode it empties the
 * last destinations table instead. Both paths finish the activity.
 */
package app.ui2;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.SearchResultActivity;

import app.poi.data.CampingPoi;
import app.poi.data.FavoriteStore;
import app.routing.ConfirmDialog;
import app.routing.LastDestinationDb;
import iconcache.IconCaches;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FavoriteDeleteCallback implements ConfirmDialog.ConfirmListener {
    public final SearchResultActivity activity;
    public final List poiIds;

    @Override
    public void onPositive(Boolean b) {
        SearchResultActivity activity = this.activity;
        if (activity.showFavorites) {
            List poiIds = this.poiIds;
            String lons = "";
            // An empty id list skips this delete, since the IN list would have no values.
            if (poiIds.size() != 0) {
                SQLiteDatabase database = PoibaseApp.getInstance().getDatabase();
                Iterator iterator = poiIds.iterator();
                String ids = "";
                while (iterator.hasNext()) {
                    // Builds a comma list with a trailing comma, so ids 3 and 7 give "3,7,". The
                    // substring below drops the last comma to form IN (3,7).
                    ids = ids + (Integer) iterator.next() + ",";
                }
                database.execSQL("DELETE FROM favorites where poi_id IN (" + ids.substring(0, ids.length() - 1) + ")");
                ArrayList sets = FavoriteStore.slots;
                // FavoriteStore.slots must hold at least one entry, or get(0) throws. The cached
                // id list is pruned if present and then set to null.
                if (((FavoriteStore.FavoriteSlot) sets.get(0)).poiIds != null) {
                    ((FavoriteStore.FavoriteSlot) sets.get(0)).poiIds.removeAll(poiIds);
                }
                ((FavoriteStore.FavoriteSlot) sets.get(0)).poiIds = null;
            }
            // Adressen (keine echten POIs) separat aus den Adress-Favoriten löschen
            ArrayList addresses = new ArrayList<>(20);
            // Each id is looked up in the bitmap cache. Ids missing from the cache are skipped,
            // and only entries with a POI id of zero or less count as addresses.
            for (Integer id : (List<Integer>) poiIds) {
                int poiId = id;
                CampingPoi poi = IconCaches.bitmapCache.getPoi(poiId);
                if (poi != null && poi.poiId <= 0) {
                    addresses.add(new FavoriteStore.FavoriteLocation(poi.latitude, poi.longitude, "", ""));
                }
            }
            if (addresses.size() != 0) {
                SQLiteDatabase database = PoibaseApp.getInstance().getDatabase();
                for (FavoriteStore.FavoriteLocation favorite : (ArrayList<FavoriteStore.FavoriteLocation>) addresses) {
                    // Coordinates are stored as degrees times 10^7, truncated to int, so a
                    // latitude of 52.5 becomes 525000000. Each pair adds a clause ending in " OR
                    // ".
                    lons = lons + "(lat=" + (int) (favorite.lat * 1E07) + " AND lon=" + (int) (favorite.lon * 1E07) + ") OR ";
                }
                // Dropping the last four characters removes the trailing " OR ". For example, two
                // addresses give (lat=a AND lon=b) OR (lat=c AND lon=d).
                String lonList = lons.substring(0, lons.length() - 4);
                // Each latitude is matched together with its own longitude, limited to
                // fav_type 0.
                database.execSQL("DELETE FROM addr_favorites where ("
                        + lonList + ") AND fav_type=0");
                // As with the ids, the first slot's location list is pruned if present and then
                // set to null.
                ArrayList sets = FavoriteStore.slots;
                if (((FavoriteStore.FavoriteSlot) sets.get(0)).locations != null) {
                    ((FavoriteStore.FavoriteSlot) sets.get(0)).locations.removeAll(addresses);
                }
                ((FavoriteStore.FavoriteSlot) sets.get(0)).locations = null;
            }
        } else {
            // A new helper is opened and closed around one statement. The statement has no WHERE
            // clause, so every last destination row is removed.
            LastDestinationDb lastDestinationDb = new LastDestinationDb(activity);
            SQLiteStatement statement = lastDestinationDb.getWritableDatabase()
                    .compileStatement("DELETE FROM last_destinations");
            statement.executeUpdateDelete();
            statement.clearBindings();
            statement.close();
            lastDestinationDb.close();
        }
        // Reached after either branch, even when nothing was deleted.
        activity.finish();
    }

    @Override
    public void onNegative(Boolean b) {
    }

    public FavoriteDeleteCallback(SearchResultActivity activity, List poiIds) {
        this.activity = activity;
        this.poiIds = poiIds;
    }
}
