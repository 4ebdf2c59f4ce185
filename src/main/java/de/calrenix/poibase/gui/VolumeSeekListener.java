/*
 * Keeps a label in step with a discrete seekbar: c writes each new value with a percent sign, so
 * 35 shows as "35%", while a and b do nothing.
 */
package de.calrenix.poibase.gui;

import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class VolumeSeekListener implements DiscreteSeekBar.OnProgressChangeListener {
    public final TextView actVolumeText;

    @Override
    public final void a() {
    }

    @Override
    public final void b(DiscreteSeekBar seekBar) {
    }

    @Override
    public final void c(int value) {
        actVolumeText.setText(value + "%");
    }

    public VolumeSeekListener(TextView actVolumeTextIn) {
        actVolumeText = actVolumeTextIn;
    }
}
