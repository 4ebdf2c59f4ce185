/*
 * Shows the warning_suppressed string as a long toast; playQueue posts it when a pedestrian route
 * suppresses warnings.
 */
package de.calrenix.poibase.services;

import android.widget.Toast;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

public final class SuppressedToastRunnable implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        Toast.makeText(PoibaseApp.getInstance(), R.string.warning_suppressed, 1).show();
    }
}
