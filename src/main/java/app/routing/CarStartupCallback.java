/*
 * Receives the answer from the car screen's restore prompt. It expects a Boolean result and treats
 * null as a refusal. A refusal clears the stored route, refreshes the map and then requests route
 * 0 from the database, with a RouteReadyHandler behind a ForwardingListener.
 */
package app.routing;

import android.content.Context;

import androidx.car.app.OnScreenResultListener;

import de.calrenix.poibase.app.PoibaseApp;

/**
 * Restores the last route when the result is true, otherwise discards it and loads a new one.
 */
public final class CarStartupCallback implements OnScreenResultListener {

    public final Context context;

    public CarStartupCallback(final Context context)
    {
        this.context = context;
    }

    @Override
    public void onScreenResult(Object restore)
    {
        if(restore == null || !(Boolean)restore)
        {
            // The stored files are deleted before the map is refreshed with null and the new load
            // starts, so the restore path cannot pick up the old route afterwards.
            RouteManager.deleteRouteFiles(context);
            PoibaseApp.getInstance().mapHolder.refreshAll(null);
            RouteReadyHandler handler = new RouteReadyHandler();
            RouteManager2.loadRouteFromDatabase(0, new ForwardingListener(handler));
        }
        else
        {
            RouteManager.restoreLastRoute(context);
        }
    }
}
