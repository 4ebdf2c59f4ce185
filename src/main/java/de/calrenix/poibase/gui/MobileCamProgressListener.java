/*
 * Keeps the mobile camera age label in step with the slider by looking up the label for each
 * slider value.
 */
package de.calrenix.poibase.gui;

import android.widget.TextView;

import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class MobileCamProgressListener implements DiscreteSeekBar.OnProgressChangeListener
   {

      public final TextView val$valueText;
      public final ArrayList val$options;
      public final DiscreteSeekBar val$seek;

      public MobileCamProgressListener(TextView valueText,ArrayList val$options, DiscreteSeekBar val$seek)
      {
         val$valueText = valueText;
         this.val$options = val$options;
         this.val$seek = val$seek;
      }

      @Override
      public void c(int value)
      {
         // Subtracting the slider's minimum turns the value into a list index. For example, with
         // the camping minimum of 2, value 4 gives index 2, the three-year label.
         int offset = val$seek.getMin();
         int index = value - offset;
         CharSequence text = (CharSequence)val$options.get(index);
         val$valueText.setText(text);
      }

      @Override
      public void a()
      {
      }

   @Override
   public void b(DiscreteSeekBar seekBar)
   {
   }
   }
