/*
 * Confirms the Bluetooth delay dialog. It copies the value held in a shared AtomicInteger into
 * AppSettings.bluetoothDelay, writes it to preferences under key_bluetooth_delay, and then
 * restarts the warner worker.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.SpeedCameraWarner;

import prefs.PreferencesHelper;

import java.util.concurrent.atomic.AtomicInteger;

public final class BluetoothDelaySelectListener implements DialogInterface.OnClickListener {

    /**
     * Holder shared with the code that fills it while the dialog is open. It is read only on
     * click, so the last stored value is the one applied.
     */
    public final AtomicInteger choice;

    public BluetoothDelaySelectListener(AtomicInteger atomicinteger) {
        choice = atomicinteger;
    }

    public final void onClick(DialogInterface dialogink, int i) {
        PoibaseApp app = PoibaseApp.getInstance();
        AppSettings.bluetoothDelay = choice.get();
        PreferencesHelper.getPreferences(app)
                .edit()
                .putInt("key_bluetooth_delay", AppSettings.bluetoothDelay)
                .apply();
        // Runs after the setting and the preference are written, so the new delay is already in
        // place when the worker starts.
        SpeedCameraWarner.startWorker();
    }
}
