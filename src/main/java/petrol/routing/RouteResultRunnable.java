/*
 * Applies one detour routing result to its price entry and resumes the selection loop in
 * chooseRoute, or ends it by passing the routing error to the listener.
 */
package petrol.routing;

import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RoutingError;

import java.util.List;

public final class RouteResultRunnable implements Runnable {

  public final RouteRequestCallback outer;
  public final RoutingError error;
  public final List routes;


  public RouteResultRunnable(RouteRequestCallback outer, RoutingError error, List routes) {
    this.outer = outer;
    this.error = error;
    this.routes = routes;
  }


  @Override
  public void run() {
    RoutingError error = RoutingError.NONE;
    if (this.error == error) {
      // With no route list the entry is marked invalid, so the next chooseRoute pass skips it
      // instead of requesting the same route again; otherwise only the first route is kept.
      if (routes != null) {
        outer.entry.route = new MapRoute(((RouteResult) routes.get(0)).getRoute());
      }
      else {
        outer.entry.isValid = false;
      }
      outer.outer.chooseRoute(outer.listener);
    } else {
      outer.listener.onRouteResult(this.error);
    }
  }


}
