/*
 * Confirms the Bluetooth mode dialog. It stores the chosen mode in AppSettings and preferences,
 * then toggles the fragment's optionsLoaded flag and rebuilds the list. Which side effect runs
 * depends on that flag and on two settings flags.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.services.SpeedCameraWarner;

import prefs.PreferencesHelper;
import app.routing.BluetoothAudioRouter;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Applies the selected Bluetooth mode and either restarts the warner worker or plays a test output.
 */
public final class BluetoothModeSelectListener implements DialogInterface.OnClickListener {
    public final SettingsItemClickListener3 outer;
    public final AtomicInteger choice;

    public BluetoothModeSelectListener(SettingsItemClickListener3 outer, AtomicInteger choice) {
        this.outer = outer;
        this.choice = choice;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PoibaseApp app = PoibaseApp.getInstance();
        AppSettings.bluetoothMode = choice.get();
        PreferencesHelper.getPreferences(app)
                .edit()
                .putInt("key_bluetooth_mode", AppSettings.bluetoothMode)
                .apply();
        // Mode 0 also resets the audio router by passing -1.
        if (AppSettings.bluetoothMode == 0) {
            BluetoothAudioRouter.setMode(-1);
        }

        OptionsFragment2 fragment = outer.outer;
        // The worker restarts only when optionsLoaded is false and both flags are clear. If any
        // one of the three holds, a localized test phrase is queued for speech instead.
        if (!fragment.optionsLoaded && !AppSettings.abstractSecondBit134217728.isFlagSet() && !AppSettings.abstractThirdBit32.isFlagSet()) {
            SpeedCameraWarner.startWorker();
        } else {
            PoiwarnerService.audioPlayer.speechQueue.playQueue(PoibaseApp.getInstance().getString(R.string.this_is_a_test_output));
        }

        // The flag flips on every confirm. For example, starting false with both flags clear, the
        // first confirm restarts the worker and sets the flag true, and the second confirm plays
        // the test output.
        outer.outer.optionsLoaded = !outer.outer.optionsLoaded;
        // Rebuilds the list after the flip, using the saved state held by the outer listener.
        OptionsFragment2.runActivityCreated(outer.outer, outer.savedState);
    }
}
