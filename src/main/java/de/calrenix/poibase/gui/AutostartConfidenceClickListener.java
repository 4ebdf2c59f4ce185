/*
 * Saves the seek bar position as the autostart confidence when a dialog button is clicked. The
 * value goes into two static fields and is stored in preferences under "key_autostart_confidence".
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.ActivityRecognitionIntentService;
import de.calrenix.poibase.services.AppSettings;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import prefs.PreferencesHelper;

public final class AutostartConfidenceClickListener implements DialogInterface.OnClickListener {

    public final DiscreteSeekBar bar;

    public AutostartConfidenceClickListener(final DiscreteSeekBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        // The same progress value goes into both statics, so they stay equal. The value is stored
        // whichever button was clicked, because which is never read.
        ActivityRecognitionIntentService.autostartConfidence = AppSettings.autostartConfidence = bar.getProgress();
        // apply() writes the preference asynchronously, so the click handler does not wait on disk
        // I/O.
        PreferencesHelper.getPreferences(PoibaseApp.getInstance()).edit().putInt("key_autostart_confidence", AppSettings.autostartConfidence).apply();
    }
}
