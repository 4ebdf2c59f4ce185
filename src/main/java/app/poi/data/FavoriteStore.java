/*
 * Keeps favorites in a static two-slot cache backed by SQLite. Each slot lazily loads its address
 * favorites from addr_favorites, where fav_type equals the slot index. Slot 0 also holds POI ids
 * from the favorites table with fav_id 0. A null field means "not loaded yet", and getters load it
 * on first use. Setters write to the database first and then apply the same change to the cached
 * collection. POIs whose main category id is 0 or less are treated as location favorites of slot 0
 * and matched by coordinates; all others are matched by poiId.
 */
package app.poi.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import de.calrenix.poibase.app.PoibaseApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public final class FavoriteStore {
    public static final FavoriteSlots slots = new FavoriteSlots();

    /**
     * Returns the cached list itself, so changes made by the caller reach the cache. A fresh empty
     * list is returned only when loading left the slot null.
     */
    public static ArrayList<FavoriteLocation> getFavorites(int i) {

        if (slots.get(i).locations == null) loadFavorites(i);
        if (slots.get(i).locations == null) return new ArrayList<>(0);
        return slots.get(i).locations;

    }

    public static void loadFavorites(int i) {

        // The slot is reset first, so a query that yields no cursor leaves it null and the next
        // getter call tries the load again.
        slots.get(i).locations = null;
        SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();

        Cursor c = null;
        try {
            c = db.rawQuery("select lat,lon,txt_name,txt_descr from addr_favorites where fav_type=" + i, null);
            if (c != null)
            {
                int favCount = c.getCount();
                slots.get(i).locations = new ArrayList(favCount);
                for (boolean hasRow = c.moveToFirst(); hasRow; hasRow = c.moveToNext())
                {
                    // coordinates are stored as degrees * 1e7, either as integer or as decimal text
                    String sLat = c.getString(0);
                    double dLat = (sLat.contains(".")) ? Double.parseDouble(sLat) : Integer.parseInt(sLat);
                    String sLon = c.getString(1);
                    double dLon = (sLon.contains(".")) ? Double.parseDouble(sLon) : Integer.parseInt(sLon);
                    // For example, the stored value 485455000 divided by 1e7 gives 48.5455
                    // degrees.
                    double lat = dLat / 1e7d;
                    double lon = dLon / 1e7d;

                    String name = c.getString(2);
                    String descr = c.getString(3);
                    FavoriteLocation l = new FavoriteLocation(lat, lon, name, descr);
                    slots.get(i).locations.add(l);
                }
            }
        }
        finally
        {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns a new list copied from slot 0's set, so callers can change it without touching the
     * cache. Its order follows the HashSet's iteration order.
     */
    public static ArrayList<Integer> getFavoritePoiIds() {

        if (slots.get(0).poiIds == null) loadFavoritePoiIds();
        ArrayList<Integer> result;
        if (slots.get(0).poiIds == null) {
            result = new ArrayList(0);
        } else
        {
            Integer[] array = slots.get(0).poiIds.toArray(new Integer[slots.get(0).poiIds.size()]);
            result = new ArrayList(Arrays.asList(array));
        }
        return result;

    }

    public static void loadFavoritePoiIds() {

        slots.get(0).poiIds = null;
        SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();

        Cursor c = null;
        try {
            // Only slot 0 holds POI ids; fav_id is fixed to 0.
            c = db.rawQuery("select poi_id from favorites where fav_id=0", null);
            if (c != null)
            {
                int favCount = c.getCount();
                slots.get(0).poiIds = new HashSet(favCount);
                slots.get(0).poiIds.clear();
                for (boolean hasRow = c.moveToFirst(); hasRow; hasRow = c.moveToNext())
                {
                    int poiId = c.getInt(0);
                    slots.get(0).poiIds.add(poiId);
                }
            }
            return;
        }
        finally
        {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Cached entries can hold raw coordinates (when added through setLocationFavorite) or rounded
     * ones (when loaded from the database), so both forms are tried. For example, latitude
     * 48.54551234 is also checked as 48.5455123. The match uses exact double equality on lat and
     * lon only.
     */
    public static boolean isLocationFavorite(CampingPoi poi) {

        if (slots.get(0).locations == null) loadFavorites(0);
        if (slots.get(0).locations == null) return false;

        FavoriteLocation l = new FavoriteLocation(poi.latitude, poi.longitude, "", "");
        FavoriteLocation stored = new FavoriteLocation(Math.round(poi.latitude * 1e7d) / 1e7d, Math.round(poi.longitude * 1e7d) / 1e7d, "", "");
        return slots.get(0).locations.contains(l) || slots.get(0).locations.contains(stored);

    }

    public static boolean isPoiFavorite(CampingPoi poi) {

        // POIs without a positive main category id are looked up by coordinates instead of by id.
        if (poi.getMainCategoryId() <= 0)
        {
            return isLocationFavorite(poi);
        }

        if (slots.get(0).poiIds == null) loadFavoritePoiIds();
        return (slots.get(0).poiIds != null) && (slots.get(0).poiIds.contains(poi.poiId));
    }


    /**
     * The slot is loaded before writing so the add or remove below lands in the cache. Coordinates
     * are stored as degrees * 1e7, rounded: 48.5455 becomes 485455000 and reads back as 48.5455.
     */
    public static void setLocationFavorite(int id, FavoriteLocation l, boolean isFavorite) {

        if (slots.get(id).locations == null) loadFavorites(id);
        final SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();

        final double lon = l.lon;
        final double lat = l.lat;

        if (!isFavorite)
        {
            // The delete matches on the rounded integer coordinates, so every row of this slot at
            // that spot is removed.
            final String sql = new StringBuilder("DELETE FROM addr_favorites where fav_type=").append(id).append(" AND lat=").append(Math.round(lat * 1e7d)).append(" AND lon=").append(Math.round(lon * 1e7d)).toString();
            db.execSQL(sql);

            // Removes the first cached entry with l's lat/lon and the one with the stored, rounded ones.
            if (slots.get(id).locations != null) {
                slots.get(id).locations.remove(l);
                slots.get(id).locations.remove(new FavoriteLocation(Math.round(lat * 1e7d) / 1e7d, Math.round(lon * 1e7d) / 1e7d, "", ""));
            }
        }
        else
        {
            // name and description are bound as arguments so quotes in them stay plain text
            final String sql = new StringBuilder("INSERT INTO addr_favorites(fav_type,lat,lon,txt_name,txt_descr) VALUES (").append(id).append(",").append(Math.round(lat * 1e7d)).append(",").append(Math.round(lon * 1e7d)).append(",?,?)").toString();
            // The name and description go through String.valueOf, so null values are stored as the
            // text "null".
            db.execSQL(sql, new Object[] {String.valueOf(l.name), String.valueOf(l.descr)});

            // The cache keeps l with its unrounded coordinates, which is why the lookups and
            // removals also try the rounded form.
            if (slots.get(id).locations != null) slots.get(id).locations.add(l);
        }

    }

    public static void setPoiFavorite(CampingPoi poi, boolean isFavorite) {

        final int poiId = poi.poiId;
        final SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();

        if (poi.getMainCategoryId() <= 0) {

            // The location favorite takes its name from getNameOrEmpty and its description from
            // poi.label, and always goes into slot 0.
            FavoriteLocation l = new FavoriteLocation(poi.latitude, poi.longitude, poi.getNameOrEmpty(), poi.label);
            setLocationFavorite(0, l, isFavorite);

        } else {

            // The ids are loaded first, so the add or remove below changes a set that already
            // holds the stored ids.
            if (slots.get(0).poiIds == null) loadFavoritePoiIds();

            if (!isFavorite) {

                String sql = "DELETE FROM favorites where fav_id=0 AND poi_id=" + poiId;
                db.execSQL(sql);

                if (slots.get(0).poiIds != null) slots.get(0).poiIds.remove(poiId);

            } else {

                String sql = "INSERT INTO favorites(fav_id,poi_id) VALUES (0, " + poiId + ")";
                db.execSQL(sql);

                if (slots.get(0).poiIds != null) slots.get(0).poiIds.add(poiId);

            }

        }

    }



    /**
     * Equality compares only exact lat and lon and ignores name and description. As a result, list
     * contains and remove calls match on position alone.
     */
    public static final class FavoriteLocation {

        public final double lat;
        public final double lon;
        public final String name;
        public final String descr;

        public FavoriteLocation(double lat, double lon, String name, String descr) {
            super();
            this.lat = lat;
            this.lon = lon;
            this.name = name;
            this.descr = descr;
        }

        @Override
        public final boolean equals(Object obj) {
            if (obj == null) return false;
            // Any non-null argument that is not a FavoriteLocation makes this cast throw
            // ClassCastException.
            FavoriteLocation other = (FavoriteLocation) obj;
            return (other.lat == lat) && (other.lon == lon);
        }

    }

    /**
     * Both fields are null until they are loaded; poiIds is filled only in slot 0.
     */
    public static final class FavoriteSlot {
        public HashSet<Integer> poiIds = null;
        public ArrayList<FavoriteLocation> locations = null;
    }

}
