/*
 * Routing callback for the detour route through one price entry, created by routeViaPoi; it keeps
 * the selector, the entry and the listener so the result can resume chooseRoute.
 */
package petrol.routing;

import android.content.Context;

import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RoutingError;

import app.poi.data.PriceParser;
import app.routing.AppUtils;
import app.routing.RouteManager;

import java.util.List;

public final class RouteRequestCallback implements RouteManager.RouteCallback
{

  public final PetrolRouteSelector outer;
  public final PriceParser.PriceEntry entry;
  public final PetrolRouteSelector.RouteResultListener listener;


  public RouteRequestCallback(PetrolRouteSelector outer, PriceParser.PriceEntry entry, PetrolRouteSelector.RouteResultListener listener) {
    this.outer = outer;
    this.entry = entry;
    this.listener = listener;
  }


  @Override
  public void onResult(final Context c, List<RouteResult> routes, RoutingError error, RouteManager.RerouteMode mode) {
    // The result is handed to AppUtils.runOnMainThread as a RouteResultRunnable instead of being
    // handled here; the context and reroute mode are not used.
    AppUtils.runOnMainThread(new RouteResultRunnable(this, error, routes));
  }


  /**
   * Progress reports are ignored.
   */
  @Override
  public void onProgress(int percent) {

  }
}
