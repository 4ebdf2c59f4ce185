/*
 * Confirm handler that turns a volume-level choice into a percentage. It stores the value in
 * AppSettings and in preferences under key_volume_out, then restarts the warner worker.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.SpeedCameraWarner;

import prefs.PreferencesHelper;

import java.util.concurrent.atomic.AtomicInteger;

public final class VolumeOutSelectListener implements DialogInterface.OnClickListener {

    public final AtomicInteger choice;

    public VolumeOutSelectListener(AtomicInteger atomicinteger) {
        choice = atomicinteger;
    }

    public final void onClick(DialogInterface dialogink, int i) {
        // Index to value: 0 gives -1, and 1–5 give 30, 50, 70, 85 and 100. For example, choice 3
        // stores 70. Any other index keeps the previous volumeOut, which is still written, and the
        // worker still restarts.
        if (choice.get() == 0) {
            AppSettings.volumeOut = -1;
        } else if (choice.get() == 1) {
            AppSettings.volumeOut = 30;
        } else if (choice.get() == 2) {
            AppSettings.volumeOut = 50;
        } else if (choice.get() == 3) {
            AppSettings.volumeOut = 70;
        } else if (choice.get() == 4) {
            AppSettings.volumeOut = 85;
        } else if (choice.get() == 5) {
            AppSettings.volumeOut = 100;
        }
        PoibaseApp app = PoibaseApp.getInstance();
        int acousticWarningCount = AppSettings.acousticWarningCount;
        PreferencesHelper.getPreferences(app)
                .edit()
                .putInt("key_volume_out", AppSettings.volumeOut)
                .apply();
        // The worker starts after the preference write, so it sees the updated AppSettings value.
        SpeedCameraWarner.startWorker();
    }
}
