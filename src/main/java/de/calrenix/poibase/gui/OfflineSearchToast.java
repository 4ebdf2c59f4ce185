package de.calrenix.poibase.gui;

import android.widget.Toast;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

/**
 * Runnable notifying the user that address offline search is being used.
 */
public final class OfflineSearchToast implements Runnable {

  @Override
  public void run() {
    // Uses the application context, so the toast holds no reference to an activity.
    Toast.makeText(PoibaseApp.getInstance(), R.string.switch_to_offline_search, Toast.LENGTH_LONG).show();
  }
}
