/*
 * Progress listener that writes each new value into the label with a percent sign, so 75 shows as
 * "75%". The a and b callbacks do nothing.
 */
package de.calrenix.poibase.gui;

import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class SeekBarPercentListener implements DiscreteSeekBar.OnProgressChangeListener {

    public final TextView label;

    public SeekBarPercentListener(final TextView label) {
        this.label = label;
    }

    @Override
    public final void a() {
    }

    @Override
    public final void b(final DiscreteSeekBar discreteSeekBar) {
    }

    @Override
    public final void c(final int value) {
        label.setText(value + "%");
    }

}
