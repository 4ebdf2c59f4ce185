package petrol.routing;

import app.poi.data.RouteStore;
import routing.LegPlanner;
import legs.RouteSegment;

public final class RouteDrawCallback implements RouteStore.SaveCallback {
    final RouteCreatedCallback outer;

    public RouteDrawCallback(RouteCreatedCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onFinished() {
        // show the next leg, or recalculate from the current location if there is none
        RouteSegment newLeg = LegPlanner.findNextLeg(!LegPlanner.hasRoute());
        if (newLeg != null) {
            LegPlanner.showRoute(outer.outer.outer.outer.outer.activity, newLeg);
        } else {
            LegPlanner.recalculateFromCurrentLocation(outer.outer.outer.outer.outer.activity, new RouteDisplayCallback(this));
        }
    }
}
