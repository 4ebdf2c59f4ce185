/*
 * Replays the confirmed route choice: it follows the callback to the menu listener, reads the item
 * at the stored index, and updates route waypoints with that listener's coordinates.
 */
package app.routing;

public final class PoiActionRunnable implements Runnable {
    public final PoiActionCallback callback;

    public PoiActionRunnable(PoiActionCallback callback){
        this.callback = callback;
    }

    @Override
    public void run() {
        //start new nav-session
        NaviStopConfirmListener cl = callback.confirmListener;
        PoiMenuListener ml = cl.menuListener;
        AppUtils.updateRouteWaypoints((String) ml.items.get(cl.index),
                ml.activity, ml.map, ml.currentLatitude, ml.currentLongitude, ml.latitude, ml.longitude);
    }
}
