package de.calrenix.poibase.gui;

import android.widget.CompoundButton;
import android.widget.TextView;

import de.calrenix.poibase.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * CheckedChangeListener: a checked box disables the seekbar and shows the
 * turned-off text, an unchecked one enables it and shows its value.
 */
public final class SpeedWarnToggleListener implements CompoundButton.OnCheckedChangeListener{
    public final TextView valueLabel;
    public final DiscreteSeekBar seekBar;

    public SpeedWarnToggleListener(DiscreteSeekBar seekBar, TextView valueLabel) {
        this.seekBar = seekBar;
        this.valueLabel = valueLabel;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Checked means turned off, so the bar is locked and its value hidden. Unchecking shows
        // the value the bar kept, e.g. "80km/h".
        if (z) {
            this.seekBar.setEnabled(false);
            this.valueLabel.setText(R.string.never_warn_turned_off);
            return;
        }
        DiscreteSeekBar discreteSeekBar = this.seekBar;
        discreteSeekBar.setEnabled(true);
        this.valueLabel.setText(discreteSeekBar.getProgress() + "km/h");
    }
}
