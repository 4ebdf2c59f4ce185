/*
 * Shows the leg of a finished route calculation on the car screen, using the car context of the
 * static session; the result list is not read.
 */
package app.routing;

import com.here.android.mpa.routing.RouteResult;

import de.calrenix.poibase.auto.PoibaseCarAppService;

import java.util.List;


public final class AutoRouteCallback implements RouteManager2.RouteResultCallback {
    @Override
    public void onRouteResult(RouteSegment leg, List<RouteResult> results) {
        final androidx.car.app.CarContext carContext = PoibaseCarAppService.session.getCarContext();
        RouteManager2.showRoute(carContext, leg);
    }
}
