/*
 * Shows a long toast when the price request fails or its reply cannot be parsed; PoiLoadTask posts
 * it only for an Activity context.
 */
package petrol.routing;

import android.widget.Toast;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

public final class ShowPriceErrorToast implements Runnable {

  @Override
  public void run() {
    Toast.makeText(PoibaseApp.getInstance(), PoibaseApp.getInstance()
        .getString(R.string.showPetrolResultsErrOnPriceRequest),
        Toast.LENGTH_LONG).show();
  }
}
