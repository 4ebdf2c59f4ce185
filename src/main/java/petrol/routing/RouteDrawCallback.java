/*
 * Called when the route calculation's save finishes. It shows the next leg if RouteManager2 finds
 * one; otherwise it recalculates from the current location and lets RouteDisplayCallback show the
 * result. findNextLeg gets true only while no route exists.
 */
package petrol.routing;

import app.poi.data.RouteStore;
import app.routing.RouteManager2;
import app.routing.RouteSegment;

public final class RouteDrawCallback implements RouteStore.SaveCallback {
    final RouteCreatedCallback outer;

    public RouteDrawCallback(RouteCreatedCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onFinished() {
        // show the next leg, or recalculate from the current location if there is none
        RouteSegment newLeg = RouteManager2.findNextLeg(!RouteManager2.hasRoute());
        if (newLeg != null) {
            RouteManager2.showRoute(outer.outer.outer.outer.outer.activity, newLeg);
        } else {
            RouteManager2.recalculateFromCurrentLocation(outer.outer.outer.outer.outer.activity, new RouteDisplayCallback(this));
        }
    }
}
