/*
 * Saves and restores the current route in the local database. Waypoints go to route_waypoints, and
 * legs go to routes, keyed by routeId and sort_order. saveRoute inserts each waypoint of
 * IconCaches.retryCache synchronously and starts an asynchronous serialization for each waypoint
 * that has a following leg. An AtomicInteger with a guard count, drained by finishSave, decides
 * when the listener fires. loadRoutes hands route rows to RouteLoader, RouteWaypointCursor reads
 * waypoints back in order, and deleteRoute removes both tables' rows.
 */
package app.poi.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.text.TextUtils;

import iconcache.PoiStore;

import app.routing.RouteManager2;

import com.here.android.mpa.routing.Route;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.settings.RouteCalculationSettings;

import geo.GeoPoint;

import iconcache.IconCaches;
import iconcache.ItemList2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import app.routing.PoiEditState;
import app.routing.RouteSegment;

import enums.FilterCategory;

public final class RouteStore {

	/**
	 * Fires once per loadRoutes call: on the caller's thread when there are no rows, otherwise on
	 * the loader thread.
	 */
	public static interface LoadCallback {
        void onLoaded();
    }

    /**
     * Fires once, after the last pending leg of a saveRoute call has been written.
     */
    public static interface SaveCallback {
        void onFinished();
    }

    public RouteStore() {

    }

    public static void loadRoutes(int routeId, LoadCallback listener) {
        String query = "select sort_order,name,descr,flag,route from routes where routeId=" + routeId;
        Cursor cursor = PoibaseApp.getInstance().getDatabase().rawQuery(query, null);

        // moveToFirst also positions the cursor, which RouteLoader's do-while loop relies on.
        boolean empty = (cursor == null || !cursor.moveToFirst());
        if (empty) {
            if (cursor != null) {
                cursor.close();
            }
            listener.onLoaded();
            return;
        }

        new Thread(new RouteLoader(cursor, listener)).start();
    }

    /**
     * Inner class, so it needs a RouteStore instance; it reads a route's waypoints ordered by
     * sort_order.
     */
    public final class RouteWaypointCursor {
        public final Cursor cursor;
        public boolean atEnd = false;
        public final int routeId;

        public RouteWaypointCursor(SQLiteDatabase database, int routeId) {
            this.routeId = routeId;
            String query = "select routeId,poiId,flag,lat,lon,sort_order,txt_name,txt_descr,poiIdRef,waypoint_type,lastpass from route_waypoints ";

            String where = "WHERE routeId = " + routeId;

            where = "".length() > 0 ? where + " AND ()" : where;

            where = where + " order by sort_order";
            // atEnd is true right away when the route has no waypoints.
            cursor = database.rawQuery(query + where, null);
            atEnd = (cursor == null || !cursor.moveToFirst());
        }

        /**
         * Returns the waypoint at the cursor and advances, or returns null once all rows are read.
         */
        public final PoiEditState nextWaypoint() {
            PoiEditState record = null;
            if (!atEnd && this.cursor != null) {
                Cursor c = this.cursor;
                // Coordinates are stored as integers in 1e-7 degrees; e.g. 525200000 becomes
                // 52.52.
                double lat = (double) Integer.parseInt(c.getString(3)) / 10000000.0;
                GeoPoint geopos = new GeoPoint(lat, (double) Integer.parseInt(c.getString(4)) / 10000000.0);
                record = new PoiEditState(geopos);
                record.iconId = Integer.valueOf(c.getInt(1));
                // A stored id of -1 gets a fresh id from the POI cache.
                if (record.iconId == -1) {
                    record.iconId = IconCaches.bitmapCache.nextId();
                }
                int flag = (int) c.getLong(2);
                record.name = c.getString(6);
                record.description = c.getString(7);
                record.poiId = c.getInt(8);
                PoiStore poiCache = IconCaches.bitmapCache;
                // Column 9 holds the ordinal that saveRoute wrote via FilterCategory.ordinal.
                record.state = FilterCategory.values(3)[c.getInt(9)];
                record.setPassedTime(c.getInt(10));
                CampingPoi pi = poiCache.getPoi(record.iconId);
                // the stored id belongs to another POI: give the waypoint a new id
                if (pi != null && !TextUtils.isEmpty(pi.getNameOrEmpty())) {
                    pi.getNameOrEmpty();
                    int nid = poiCache.nextId();
                    int lid = record.iconId;
                    record.iconId = nid;
                    SQLiteDatabase db = PoibaseApp.getInstance().getDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("poiId", Integer.valueOf(nid));
                    // Rewrites the stored row to the new id, so later loads use the new id too.
                    db.update("route_waypoints", cv, "(routeId = " + this.routeId + " AND poiId = " + lid + ")", null);
                }
                // Sets atEnd once the last row has been read.
                atEnd = !c.moveToNext();
            }
            return record;
        }

    }

    /**
     * Each finished leg calls this, and saveRoute calls it once more when its loop ends; only the
     * call that reaches zero resets retryCache.state to 1, hides progress and notifies the
     * listener.
     */
    public static void finishSave(boolean progressShown, AtomicInteger count, SaveCallback listener) {
        if (count.decrementAndGet() == 0) {
            IconCaches.retryCache.state = 1;
            if (progressShown) {
                BaseActivity activity = (BaseActivity) BaseActivity.activityRef.get();
                if (activity != null) {
                    activity.showProgress(false);
                }
            }
            if (listener != null) listener.onFinished();
        }
    }

    /**
     * Deletes the route's waypoints and legs; with removeSettings, its calculation settings are
     * removed asynchronously too.
     */
    public static void deleteRoute(int routeId, boolean removeSettings) {
        PoibaseApp.getInstance().getDatabase().delete("route_waypoints", "(routeId = " + routeId + ")", null);
        PoibaseApp.getInstance().getDatabase().delete("routes", "(routeId = " + routeId + ")", null);
        if (removeSettings) {
            RouteCalculationSettings.deleteRouteAsync(routeId);
        }
    }

    /**
     * Only inserts rows; it removes nothing already stored under routeId.
     */
    public void saveRoute(int routeId, SaveCallback listener) {

        IconCaches.retryCache.state = 4;

        // Starts at 1 as a guard released at the end of the loop; e.g. with two legs it reaches 3,
        // and whichever of the three finishSave calls comes last fires the listener.
        AtomicInteger count = new AtomicInteger(1);

        boolean progressShown = false;
        if ((BaseActivity.activityRef != null) && (BaseActivity.activityRef.get() != null)) {
            ((BaseActivity) BaseActivity.activityRef.get()).showProgressMessage(true);
            progressShown = true;
        }

        // Iterates over a copy, so changes to the cache during the save do not disturb the loop.
        ArrayList pois = (ArrayList) IconCaches.retryCache.copyItems();

        int i = 0;
        ItemList2 cache;
        for (Iterator iterator = pois.iterator(); iterator.hasNext(); ) {

            final PoiEditState poi = (PoiEditState) iterator.next();
            i++;
            SQLiteStatement stmt = PoibaseApp.getInstance().getDatabase().compileStatement("INSERT INTO route_waypoints(routeId,poiId,flag,lat,lon,sort_order,txt_name,txt_descr,poiIdRef,waypoint_type,lastpass) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            stmt.clearBindings();
            stmt.bindLong(1, (long) routeId);
            stmt.bindLong(2, (long) poi.iconId.intValue());
            stmt.bindLong(3, (long) 0);
            // Degrees times 1e7, truncated to int; e.g. 52.52 becomes 525200000, and even 180
            // degrees (1.8e9) stays below the int limit.
            stmt.bindLong(4, (long) (int) (((Location) poi.point.location).getLatitude() * 10000000.0));
            stmt.bindLong(5, (long) (int) (((Location) poi.point.location).getLongitude() * 10000000.0));
            cache = IconCaches.retryCache;
            cache.indexOf(poi);
            // sort_order is the waypoint's current index in retryCache.
            stmt.bindDouble(6, cache.indexOf(poi));
            String str = poi.name;
            // Null name and description are stored as empty strings.
            if (str == null) {
                str = "";
            }
            stmt.bindString(7, str);
            str = poi.description;
            if (str == null) {
                str = "";
            }
            stmt.bindString(8, str);
            stmt.bindLong(9, (long) poi.poiId.intValue());
            stmt.bindLong(10, (long) FilterCategory.ordinal(poi.state));
            stmt.bindLong(11, (long) poi.passedTime);
            stmt.executeInsert();
            stmt.clearBindings();
            stmt.close();
            if (progressShown) {
                ((BaseActivity) BaseActivity.activityRef.get()).showMessage("", cache.size(), i);
            }

            RouteSegment route = poi.nextLeg;

            // Only waypoints with a following leg get a row in routes.
            if (route != null) {
                count.incrementAndGet();
                if (progressShown) {
                    ((BaseActivity) BaseActivity.activityRef.get()).showMessage(PoibaseApp.getInstance().getString(R.string.routeSaveAs) + ": " + (poi.name != null ? poi.name : ""), cache.size(), i);
                }

                String routeName = route.name != null ? route.name : "";
                String routeDescr = route.description != null ? route.description : "";
                // Records the call stack at scheduling time, for RouteSaveCallback's error output.
                Exception exFinally = new Exception();

                final SaveCallback rlis = listener;
                final boolean fpsm = progressShown;
                if (route.route != null) {
                    ArrayList arrayList;
                    // Cloned under cache.lock, so the list cannot change while it is copied.
                    synchronized (cache.lock) {
                        arrayList = (ArrayList) cache.items.clone();
                    }

                    final RouteStore routeStore = this;
                    Route.serializeAsync(route.route,
                            new RouteSaveCallback(routeStore, routeId, arrayList, route, exFinally, routeName, routeDescr, new SaveCallback() {

                                public void onFinished() {
                                    routeStore.getClass();
                                    finishSave(fpsm, count, rlis);
                                }
                            })
                    );
                } else {
                    // A leg without a computed route is not serialized; its completion is reported
                    // at once to balance the increment above.
                    final RouteStore routeStore = this;
                    new SaveCallback() {

                        public void onFinished() {
                            routeStore.getClass();
                            finishSave(fpsm, count, rlis);
                        }
                    }.onFinished();
                }
            }
        }
        // Drops the guard; fires the listener here if no leg is still pending.
        finishSave(progressShown, count, listener);

    }
}
