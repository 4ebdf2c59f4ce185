/*
 * Posts a PoiActionRunnable to the main thread once the session reset finishes, keeping the
 * confirm listener reachable for it.
 */
package app.routing;

import app.poi.data.RouteStore;

public final class PoiActionCallback implements RouteStore.SaveCallback {

    public final NaviStopConfirmListener confirmListener;

    public PoiActionCallback(NaviStopConfirmListener confirmListener){
        this.confirmListener = confirmListener;
    }

    @Override
    public void onFinished() {
        AppUtils.runOnMainThread(new PoiActionRunnable(this));
    }
}
