package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.widget.CheckBox;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import prefs.PreferencesHelper;

/**
 * OK button of the tank-filling dialog.
 * Captures the discrete bar and the per-tank checkbox; applies
 * the settings and pref save and refreshes the map if present.
 */
public final class TankFillingSaveListener implements DialogInterface.OnClickListener {
    public final DiscreteSeekBar bar;
    public final CheckBox perTankBox;

    public TankFillingSaveListener(DiscreteSeekBar discreteSeekBar, CheckBox checkBox) {
        this.bar = discreteSeekBar;
        this.perTankBox = checkBox;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The bar position becomes the tank size, kept in AppSettings and under
        // key_tankfilling_size.
        AppSettings.tankFillingSize = bar.getProgress();
        PoibaseApp instance = PoibaseApp.getInstance();
        AppSettings.tankFillingSize = AppSettings.tankFillingSize;
        PreferencesHelper.getPreferences(instance).edit().putInt("key_tankfilling_size", AppSettings.tankFillingSize).apply();
        // A checked per-tank box sets the flag, matching how the dialog reads it back: flag set
        // means per tank, clear means per litre.
        AppSettings.abstractThirdBit1024.setFlag(this.perTankBox.isChecked(), 2);
        // Refreshing only when a map holder exists lets saving work without a map.
        if (PoibaseApp.getInstance().mapHolder != null) {
            PoibaseApp.getInstance().mapHolder.refreshAll(null);
        }
    }
}
