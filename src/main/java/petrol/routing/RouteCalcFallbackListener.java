/*
 * Route-result handler for the path without an activity, used for a PetrolSearchScreen owner: on
 * success it refreshes the map when the flag is set, reports results with no activity and marks
 * the owner ready; any error resets the owner to NOT_LOADED without a toast.
 */
package petrol.routing;

import com.here.android.mpa.routing.RoutingError;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

public final class RouteCalcFallbackListener implements PetrolRouteSelector.RouteResultListener {

  public final PoiLoadTask loadTask;


  public RouteCalcFallbackListener(PoiLoadTask loadTask) {
    this.loadTask = loadTask;
  }


  @Override
  public void onRouteResult(RoutingError result) {
    if (result == RoutingError.NONE) {
			if (AppSettings.abstractThirdBit65536.isFlagSet()) {
				loadTask.owner.updateMap();
			}

      loadTask.owner.onResultsReady(null);

      loadTask.owner.setState(PetrolRouteSelector.LoadState.READY_FOR_SELECTION, false);
      if (PoibaseApp.getInstance().mapHolder.getCurrentPoi() != null) {
        PoibaseApp.getInstance().mapHolder.getCurrentPoi().lastReloadTime = 0;
      }
    }
    else {
      loadTask.owner.setState(PetrolRouteSelector.LoadState.NOT_LOADED, false);
    }
  }
}
