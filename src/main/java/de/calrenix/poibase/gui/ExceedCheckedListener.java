/*
 * Keeps the exceed-limit slider in step with its "always warn" checkbox. Ticking it disables the
 * bar and shows the always_warn text; unticking enables the bar again and shows its current value.
 * It only touches views, and ExceedLimitSaveListener writes the setting.
 */
package de.calrenix.poibase.gui;

import android.widget.CompoundButton;
import android.widget.TextView;

import de.calrenix.poibase.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class ExceedCheckedListener implements CompoundButton.OnCheckedChangeListener {
  public final AnnounceItemClickListener outer;
  public final DiscreteSeekBar seekBar;
  public final TextView curValue;

  public ExceedCheckedListener(
      AnnounceItemClickListener outer, DiscreteSeekBar seekBar, TextView curValue) {
    this.outer = outer;
    this.seekBar = seekBar;
    this.curValue = curValue;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      seekBar.setEnabled(false);
      curValue.setText(R.string.always_warn);
    } else {
      seekBar.getProgress();
      seekBar.setEnabled(true);
      // Example: a progress of 40 reads "40km/h " followed by the overlimit string.
      curValue.setText(
          seekBar.getProgress()
              + "km/h "
              + outer.fragment.getString(R.string.overlimit));
    }
  }
}
