/*
 * Confirm handler for the end-delay dialog: copies the pending value from the shared counter into
 * the app-wide setting, saves it and restarts the warning worker.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.SpeedCameraWarner;

import prefs.PreferencesHelper;

import java.util.concurrent.atomic.AtomicInteger;

public final class DelayEndClickListener implements DialogInterface.OnClickListener {
    public final AtomicInteger value;

    public DelayEndClickListener(final AtomicInteger v) {
        value = v;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final PoibaseApp app = PoibaseApp.getInstance();
        AppSettings.bluetoothDelayEnd = value.get();
        // The static field is assigned first, so it already holds the new value when startWorker
        // runs; apply() writes the preference asynchronously.
        PreferencesHelper.getPreferences(app).edit().putInt(
                "key_bluetooth_delay_end", AppSettings.bluetoothDelayEnd).apply();
        SpeedCameraWarner.startWorker();
    }
}
