/*
 * Shows a long toast with the same nothing-found text as ShowNoResultsToast; posted when a context
 * other than the main activity has no candidates.
 */
package petrol.routing;

import android.widget.Toast;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

public final class ShowNothingFoundToast implements Runnable {

  @Override
  public void run() {
    Toast.makeText(PoibaseApp.getInstance(), PoibaseApp.getInstance()
        .getString(R.string.showPetrolResultsErrNothingFound),
        Toast.LENGTH_LONG).show();
  }
}
