/*
 * Seek bar listener that copies the current value into a label with an "s" suffix, so 12 shows as
 * 12s; its other two callbacks are empty.
 */
package de.calrenix.poibase.gui;

import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class SeekBarSuffixListener implements DiscreteSeekBar.OnProgressChangeListener {


    public final TextView label;
    public final String suffix;

    public SeekBarSuffixListener(final TextView l) {
        label = l;
        suffix = "s";
    }

    @Override
    public final void a() {
    }

    @Override
    public final void b(final DiscreteSeekBar seekBar) {
    }

    @Override
    public final void c(final int value) {
        label.setText(value + suffix);
    }
}
