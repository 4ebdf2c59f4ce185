package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.widget.CheckBox;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * OK button: stores the tolerance from the seekbar, or -1 when the checkbox
 * is checked, and saves the limit tolerances.
 */
public final class SpeedLimitSaveListener implements DialogInterface.OnClickListener{

    public final CheckBox noLimitBox;
    public final DiscreteSeekBar bar;

    public SpeedLimitSaveListener(CheckBox noLimitBox, DiscreteSeekBar bar) {
        this.noLimitBox = noLimitBox;
        this.bar = bar;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // -1 marks the land tolerance as turned off. Otherwise the bar value is stored, e.g. 10.
        // One call saves the limit tolerances.
        if (this.noLimitBox.isChecked()) {
            AppSettings.landTolerance = -1;
        } else {
            AppSettings.landTolerance = this.bar.getProgress();
        }
        AppSettings.saveLimitTolerances(PoibaseApp.getInstance());
    }
}
