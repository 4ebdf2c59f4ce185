/*
 * Updates a speed label while the seekbar moves. Only c has a body; a and b are left empty.
 */
package de.calrenix.poibase.gui;

import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Progress listener for the seekbar: updates the "Xkm/h" label live.
 */
public final class SpeedWarnSeekbarListener implements DiscreteSeekBar.OnProgressChangeListener{
    public final TextView label;

    public SpeedWarnSeekbarListener(TextView label) {
        this.label = label;
    }

    @Override
    public final void a() {
    }

    @Override
    public final void b(DiscreteSeekBar discreteSeekBar) {
    }

    /**
     * The int is shown unchanged with a km/h suffix, e.g. 50 gives "50km/h".
     */
    @Override
    public final void c(int i) {
        this.label.setText(i + "km/h");
    }
}
