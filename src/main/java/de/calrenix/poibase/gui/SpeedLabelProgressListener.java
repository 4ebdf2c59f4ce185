/*
 * Shows the tolerance slider value as a km/h label, for example 12 becomes "12km/h".
 */
package de.calrenix.poibase.gui;

import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class SpeedLabelProgressListener implements DiscreteSeekBar.OnProgressChangeListener
{
      public final TextView val$valueText;

      public SpeedLabelProgressListener(TextView valueText)
      {
         val$valueText = valueText;
      }

      @Override
      public void a()
      {
      }

   @Override
   public void b(DiscreteSeekBar seekBar)
   {
   }
      @Override
      public void c(int value)
      {
         // No space is placed between the number and the unit, matching the label
         // NeverWarnCheckedListener writes.
         String label = value + "km/h";
         val$valueText.setText(label);
      }
   }
