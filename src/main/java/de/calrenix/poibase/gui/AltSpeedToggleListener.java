/*
 * Keeps the seekbar and its value label in step with the checkbox state. Both views are handed in
 * at construction and never replaced, so the listener always acts on the same two views of one
 * dialog.
 */
package de.calrenix.poibase.gui;

import android.widget.CompoundButton;
import android.widget.TextView;

import de.calrenix.poibase.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * CheckedChangeListener: toggling the checkbox disables/enables
 * the seekbar and updates the description label.
 */
public final class AltSpeedToggleListener implements CompoundButton.OnCheckedChangeListener{
    public final DiscreteSeekBar seekBar;
    public final TextView valueLabel;

    public AltSpeedToggleListener(DiscreteSeekBar seekBar, TextView valueLabel) {
        this.seekBar = seekBar;
        this.valueLabel = valueLabel;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // A checked box makes the seekbar value irrelevant, so the seekbar is locked and the label
        // shows a fixed string resource instead of a speed.
        if (z) {
            this.seekBar.setEnabled(false);
            this.valueLabel.setText(R.string.never_warn_turned_off);
            return;
        }
        // On uncheck, the seekbar's current progress is read back, e.g. progress 10 shows
        // "10km/h".
        DiscreteSeekBar discreteSeekBar = this.seekBar;
        discreteSeekBar.setEnabled(true);
        this.valueLabel.setText(discreteSeekBar.getProgress() + "km/h");
    }
}
