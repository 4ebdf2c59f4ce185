/*
 * Runs once the route store has finished saving. It asks for the next leg, passing true when no
 * route exists yet, and shows it. With no leg, it recalculates from the current location and lets
 * AutoRouteCallback show the result.
 */
package app.routing;

import app.poi.data.RouteStore;

import de.calrenix.poibase.auto.PoibaseCarAppService;


public final class AutoRouteStartAction implements RouteStore.SaveCallback {
    @Override
    public void onFinished() {
        RouteSegment leg = RouteManager2.findNextLeg(!RouteManager2.hasRoute());
        if (leg != null) {
            final androidx.car.app.CarContext carContext = PoibaseCarAppService.session.getCarContext();
            RouteManager2.showRoute(carContext, leg);
        } else {
            final androidx.car.app.CarContext carContext = PoibaseCarAppService.session.getCarContext();
            RouteManager2.recalculateFromCurrentLocation(carContext, new AutoRouteCallback());
        }
    }
}
