/*
 * Writes one leg of a saved route into the routes table after the SDK has serialized it. The
 * insert runs on a new thread. The leg's sort_order is the index of its start waypoint in the
 * waypoint snapshot taken by RouteStore.saveRoute. The route blob is stored, or NULL when
 * serialization failed. Whatever happens to the insert, doneCallback runs afterwards, so the save
 * counter in RouteStore always gets its decrement.
 */
package app.poi.data;

import android.database.sqlite.SQLiteStatement;

import com.here.android.mpa.routing.Route;

import de.calrenix.poibase.app.PoibaseApp;

import java.util.ArrayList;

import app.routing.RouteSegment;

public final class RouteSaveCallback implements Route.SerializationCallback {
    public final RouteStore routeStore;
    public final int routeId;
    /**
     * Snapshot of the waypoint list taken under the cache lock at scheduling time, so the index
     * matches the list as it was saved.
     */
    public final ArrayList waypoints;
    public final RouteSegment routeRecord;
    /**
     * Created when the save was scheduled; its stack trace shows where that happened if the start
     * point cannot be found.
     */
    public final Exception creationException;
    public final String routeName;
    public final String routeDescr;
    public final RouteStore.SaveCallback doneCallback;

    public RouteSaveCallback(RouteStore routeStore, int routeId, ArrayList waypoints, RouteSegment routeRecord, Exception creationException, String routeName, String routeDescr, RouteStore.SaveCallback doneCallback) {
        this.routeStore = routeStore;
        this.routeId = routeId;
        this.waypoints = waypoints;
        this.routeRecord = routeRecord;
        this.creationException = creationException;
        this.routeName = routeName;
        this.routeDescr = routeDescr;
        this.doneCallback = doneCallback;
    }

    @Override
    public void onSerializationComplete(final Route.SerializationResult serialized) {
         final RouteSaveCallback rsc = this;
         new Thread(new Runnable() {

             @Override
             public void run() {
                 rsc.routeStore.getClass();
                 SQLiteStatement stmt = PoibaseApp.getInstance().getDatabase().compileStatement("INSERT INTO routes(routeId,sort_order,name,descr,flag,route) VALUES (?, ?, ?, ?, ?, ?)");

                 try{
                     stmt.bindLong(1, (long) rsc.routeId);
                     int flag = 0;
                     // indexOf compares with equals, so the start waypoint must be in the snapshot
                     // for a row to be written.
                     int pos = rsc.waypoints.indexOf(rsc.routeRecord.start);
                     if(pos == -1){
                         rsc.creationException.printStackTrace();
                         // Caught below: no row is inserted for this leg, but doneCallback still
                         // runs.
                         throw new IllegalArgumentException("POSITION OF START POINT NEGATIVE!!!!");
                     }
                     // Stored as a double; RouteLoader reads it as a float and casts it to int to
                     // index retryCache.
                     stmt.bindDouble(2, (double) pos);
                     stmt.bindString(3, rsc.routeName);
                     stmt.bindString(4, rsc.routeDescr);
                     stmt.bindLong(5, (long) flag);
                     if(serialized.error == Route.SerializerError.NONE){
                         stmt.bindBlob(6, serialized.data);
                     }else{
                         // A failed serialization still creates the row, with a NULL route column.
                         stmt.bindNull(6);
                     }
                     stmt.executeInsert();
                 }catch(Exception e){
                     e.printStackTrace();
                 }finally{
                     // In finally, so the statement is closed whether or not the insert fails.
                     stmt.clearBindings();
                     stmt.close();
                 }
                 // Outside the try, so the completion is reported even after a failed insert.
                 if(rsc.doneCallback != null) rsc.doneCallback.onFinished();
             }
         }).start();
      }
  }
