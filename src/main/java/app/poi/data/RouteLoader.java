/*
 * Turns stored route rows back into route legs on a background thread. Each row's sort_order is
 * the index of a leg's start waypoint in IconCaches.retryCache, and the leg ends at the next
 * waypoint. The cursor must already be on its first row; RouteStore.loadRoutes ensures this. Each
 * row's blob is handed to Route.deserializeAsync with a RouteDeserializeCallback. The loader then
 * waits until every callback has decremented the shared counter, and finally hides progress and
 * calls the listener.
 */
package app.poi.data;

import android.database.Cursor;

import com.here.android.mpa.routing.Route;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.BaseActivity;

import iconcache.IconCaches;

import java.util.concurrent.atomic.AtomicInteger;

import app.routing.PoiEditState;

public final class RouteLoader implements Runnable {
    public final Cursor cursor;
    public final RouteStore.LoadCallback listener;

    public RouteLoader(Cursor cursor, RouteStore.LoadCallback listener){
        this.cursor = cursor;
        this.listener = listener;
    }

    @Override
public final void run() {

        boolean progressShown = false;
        if ((BaseActivity.activityRef != null) && (BaseActivity.activityRef.get() != null)) {
            ((BaseActivity) BaseActivity.activityRef.get()).showProgressMessage(true);
            progressShown = true;
        }

        // Starts at 1 as a guard, so callbacks that finish before the loop ends cannot bring the
        // count to zero early; the guard is dropped after the loop.
        AtomicInteger count = new AtomicInteger(1);

        do {
            float sort = cursor.getFloat(0);
            // Both sort and sort+1 must be valid indices; e.g. with 3 waypoints, sort 1 uses items
            // 1 and 2, while sort 2 gives 3 <= 3 and the row is skipped with a stack trace.
            if (IconCaches.retryCache.size() <= (((int) sort) + 1)) {
                Exception e = new Exception();
                e.printStackTrace();
            } else if (!(sort < 0.0f)){
                PoiEditState start = IconCaches.retryCache.getItem((int) sort);
                PoiEditState target = IconCaches.retryCache.getItem(((int) sort) + 1);
                String name = cursor.getString(1);
                String descr = cursor.getString(2);
                // Column 4 is the route blob; column 3 (flag) is not read.
                byte[] data = cursor.getBlob(4);
                if (progressShown) {
                    ((BaseActivity) BaseActivity.activityRef.get()).showMessage(PoibaseApp.getInstance().getString(R.string.routeLoad) + ": " + name, 1, 0);
                }
                count.incrementAndGet();
                Route.deserializeAsync(data, new RouteDeserializeCallback(progressShown, count, name, start, target, descr));
            }
        } while (cursor.moveToNext());
        cursor.close();

        // Drops the guard; if callbacks are still pending, the thread waits for the last one to
        // notify.
        if (count.decrementAndGet() > 0) {
            synchronized (count) {
                try {
                    // The loop re-checks the count, so a spurious wakeup does not end the wait
                    // early.
                    while (count.get() > 0) {
                        count.wait();
                    }
                } catch (InterruptedException e3) {
                    // An interrupt ends the wait early; progress is still hidden and the listener
                    // still called.
                    e3.getMessage();
                }
            }
        }
        if (progressShown) {
            ((BaseActivity) BaseActivity.activityRef.get()).showProgress(false);
        }
        listener.onLoaded();
    }
}
