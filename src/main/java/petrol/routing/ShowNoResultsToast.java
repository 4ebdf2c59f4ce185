/*
 * Shows a long toast with the nothing-found petrol message; RouteCalcResultListener posts it when
 * the main activity gets no candidates.
 */
package petrol.routing;

import android.widget.Toast;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

public final class ShowNoResultsToast implements Runnable {

  @Override
  public void run() {
    Toast.makeText(PoibaseApp.getInstance(), PoibaseApp.getInstance()
        .getString(R.string.showPetrolResultsErrNothingFound),
        Toast.LENGTH_LONG).show();
  }
}
