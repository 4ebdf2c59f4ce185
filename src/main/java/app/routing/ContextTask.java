/*
 * Runnable that, when run, shows RouteManager's route loading for the context it was built with.
 */
package app.routing;

import android.content.Context;

public final class ContextTask implements Runnable {
    public final Context context;
    public ContextTask(Context context){
        this.context = context;
    }
    @Override
    public void run() {
        RouteManager.showRouteLoading(context);
    }
}
