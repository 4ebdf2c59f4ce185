/*
 * Runnable that shows a long toast with the switch_to_online_routing string, using the application
 * context.
 */
package app.routing;

import android.widget.Toast;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

public final class OnlineRoutingToast implements Runnable {
    @Override
    public void run() {
        Toast.makeText(PoibaseApp.getInstance(), R.string.switch_to_online_routing, Toast.LENGTH_LONG).show();
    }
}
