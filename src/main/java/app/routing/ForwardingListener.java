/*
 * Adapts a route info callback to a store load callback: the group that arrives is ignored and
 * only onLoaded is signalled.
 */
package app.routing;

import app.poi.data.RouteStore;
import de.calrenix.poibase.gui.RouteListAdapter.RouteGroup;

public final class ForwardingListener implements RouteManager2.RouteInfoCallback {

    public final RouteStore.LoadCallback callback;

    @Override
    public void onRouteInfo(RouteGroup choice) {
        callback.onLoaded();
    }

    public ForwardingListener(RouteStore.LoadCallback callback){
        this.callback = callback;
    }
}
