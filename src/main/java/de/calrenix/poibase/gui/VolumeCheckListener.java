/*
 * Couples a checkbox to a volume seekbar. Checking it disables the bar and shows a fixed text.
 * Unchecking enables the bar again and shows its current progress with a percent sign, so a
 * progress of 70 reads "70%".
 */
package de.calrenix.poibase.gui;

import android.widget.CompoundButton;
import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class VolumeCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final DiscreteSeekBar volume;
    public final TextView actVolumeText;

    public VolumeCheckListener(DiscreteSeekBar volumeIn, TextView actVolumeTextIn) {
        volume = volumeIn;
        actVolumeText = actVolumeTextIn;
    }

    @Override
    public final void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        if (isChecked) {
            volume.setEnabled(false);
            actVolumeText.setText("Lautstärke: nicht verändern");
        } else {
            volume.getProgress();
            volume.setEnabled(true);
            actVolumeText.setText(volume.getProgress() + "%");
        }
    }
}
