/*
 * Keeps the first-warning label in step with the slider, showing the value followed by the seconds
 * string resource.
 */
package de.calrenix.poibase.gui;

import android.widget.TextView;

import app.outline.j_2;

import de.calrenix.poibase.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class SearchRadiusLabelListener implements DiscreteSeekBar.OnProgressChangeListener
{
      public final WarningItemClickListener this$0;
      public final TextView val$valueLabel;

      public SearchRadiusLabelListener(WarningItemClickListener listener, TextView valueLabel)
      {
         this$0 = listener;
         val$valueLabel = valueLabel;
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
         // For example, value 20 builds "20 ", which j_2.f receives together with the seconds
         // resource.
         StringBuilder sb = new StringBuilder().append(value).append(" ");
         String popupText = j_2.f(this$0.fragment, R.string.seconds, sb);
         val$valueLabel.setText(popupText);
      }
   }
