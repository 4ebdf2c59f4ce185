/*
 * Answers the phone's prompt about restoring the last route. Either answer marks the prompt as
 * answered before acting. Confirming restores the saved route, while declining clears the route
 * files, refreshes the map with null and requests route 0 from the database, the same steps
 * CarStartupCallback takes when restore is refused.
 */
package app.routing;

import android.content.Context;

import de.calrenix.poibase.app.PoibaseApp;

/**
 * Restores the last route on confirmation, otherwise discards it and loads a new one.
 */
public final class StartupPromptListener implements ConfirmDialog.ConfirmListener {

    public final Context context;

    public StartupPromptListener(final Context context)
    {
        this.context = context;
    }

    @Override
    public void onPositive(final Boolean directStart)
    {
        // The flag is set before the restore starts, so it is already true while the restore runs.
        RouteManager.restorePromptAnswered = true;
        RouteManager.restoreLastRoute(context);
    }

    @Override
    public void onNegative(final Boolean directStart)
    {
        RouteManager.restorePromptAnswered = true;
        RouteManager.deleteRouteFiles(context);
        PoibaseApp.getInstance().mapHolder.refreshAll(null);
        RouteReadyHandler handler = new RouteReadyHandler();
        RouteManager2.loadRouteFromDatabase(0, new ForwardingListener(handler));
    }
}
