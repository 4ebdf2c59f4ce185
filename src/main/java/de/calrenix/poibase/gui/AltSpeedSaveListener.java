package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.widget.CheckBox;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * OK button: saves the city limit tolerance, or -1 when the checkbox is checked.
 * Captures the checkbox and the seekbar.
 */
public final class AltSpeedSaveListener implements DialogInterface.OnClickListener{
    public final CheckBox noLimitBox;
    public final DiscreteSeekBar bar;

    public AltSpeedSaveListener(CheckBox noLimitBox, DiscreteSeekBar bar) {
        this.noLimitBox = noLimitBox;
        this.bar = bar;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // -1 marks the city tolerance as off, matching a checked box in AltSpeedToggleListener.
        // The land value is saved by the same call.
        if (this.noLimitBox.isChecked()) {
            AppSettings.cityTolerance = -1;
        } else {
            AppSettings.cityTolerance = this.bar.getProgress();
        }
        AppSettings.saveLimitTolerances(PoibaseApp.getInstance());
    }
}
