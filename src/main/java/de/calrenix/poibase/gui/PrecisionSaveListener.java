/*
 * OK handler that takes the seekbar position as the max speed precision and keeps it in
 * AppSettings and in preferences.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import prefs.PreferencesHelper;

public final class PrecisionSaveListener implements DialogInterface.OnClickListener{
    public final DiscreteSeekBar bar;

    public PrecisionSaveListener(DiscreteSeekBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The static field is set first, then written under key_maxspeed_precision, so memory and
        // storage hold the same value. apply() saves asynchronously.
        AppSettings.maxSpeedPrecision = bar.getProgress();
        PreferencesHelper.getPreferences(PoibaseApp.getInstance()).edit().putInt("key_maxspeed_precision", AppSettings.maxSpeedPrecision).apply();
    }
}
