/*
 * Shows a long toast for a failed route calculation; RouteCalcResultListener posts it before
 * resetting the owner to NOT_LOADED.
 */
package petrol.routing;

import android.widget.Toast;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

public final class ShowOnRouteErrorToast implements Runnable {

  @Override
  public void run() {
    Toast.makeText(PoibaseApp.getInstance(), PoibaseApp.getInstance()
        .getString(R.string.showPetrolResultsErrOnRouteCalc),
        Toast.LENGTH_LONG).show();
  }
}
