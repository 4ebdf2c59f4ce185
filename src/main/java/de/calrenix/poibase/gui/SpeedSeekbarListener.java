/*
 * Shows a seekbar value as speed text. Of the three progress callbacks only c acts; a and b do
 * nothing.
 */
package de.calrenix.poibase.gui;

import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class SpeedSeekbarListener implements DiscreteSeekBar.OnProgressChangeListener {
    /**
     * Fixed at construction and overwritten on every c call.
     */
    public final TextView label;

    public SpeedSeekbarListener(TextView textView) {
        this.label = textView;
    }

    @Override // org.adw.library.widgets.discreteseekbar.DiscreteSeekBar.OnProgressChangeListener
    public final void c(int i) {
        // The int is shown as-is with a km/h suffix, e.g. 80 becomes "80km/h", with no clamping or
        // rounding.
        this.label.setText(i + "km/h");
    }

    @Override // org.adw.library.widgets.discreteseekbar.DiscreteSeekBar.OnProgressChangeListener
    public final void a() {
    }

    @Override // org.adw.library.widgets.discreteseekbar.DiscreteSeekBar.OnProgressChangeListener
    public final void b(DiscreteSeekBar discreteSeekBar) {
    }
}
