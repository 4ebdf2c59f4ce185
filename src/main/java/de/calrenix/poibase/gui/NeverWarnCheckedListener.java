/*
 * Enables or disables the tolerance slider when the "never warn" checkbox changes, and updates the
 * value label to match.
 */
package de.calrenix.poibase.gui;

import android.widget.CompoundButton;
import android.widget.TextView;

import de.calrenix.poibase.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class NeverWarnCheckedListener implements CompoundButton.OnCheckedChangeListener
{
      public final TextView val$valueText;
      public final DiscreteSeekBar val$seek;

      public NeverWarnCheckedListener(DiscreteSeekBar seek, TextView valueText)
      {
         val$seek = seek;
         val$valueText = valueText;
      }

      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
      {
         // When checked, the slider is locked and the label shows the turned-off text instead of a
         // speed.
         if (checked)
         {
            val$seek.setEnabled(false);
            val$valueText.setText(R.string.never_warn_turned_off);
         }
         else
         {
            // When unchecked, the slider is unlocked and the label shows its current progress, for
            // example 5 becomes "5km/h".
            val$seek.setEnabled(true);
            String popupText = val$seek.getProgress() + "km/h";
            val$valueText.setText(popupText);
         }
      }
   }
