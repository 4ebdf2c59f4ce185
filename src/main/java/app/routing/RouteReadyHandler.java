/*
 * When stored routes finish loading, clears the completion times and starts the route calculation;
 * once that reports it has finished, the nested handler refreshes the route POIs with false.
 */
package app.routing;

import app.poi.data.RouteStore;

public final class RouteReadyHandler implements RouteStore.LoadCallback {

    public static final class RouteStopHandler implements RouteStore.SaveCallback {
        public RouteStopHandler() {}

        @Override
        public final void onFinished() {
            RouteManager2.refreshRoutePois(false);
        }
    }

    public RouteReadyHandler() {}

    @Override
    public final void onLoaded() {
        RouteManager2.clearCompletedTimes();
        RouteManager2.runRouteCalculation(new RouteStopHandler());
    }
}
