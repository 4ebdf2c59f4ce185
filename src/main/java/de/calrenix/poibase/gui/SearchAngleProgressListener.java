/*
 * Keeps the search angle label and the RoundArc preview in step with the slider.
 */
package de.calrenix.poibase.gui;

import android.widget.TextView;

import app.outline.j_2;

import de.calrenix.poibase.R;
import de.calrenix.poibase.custom.RoundArc;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class SearchAngleProgressListener implements DiscreteSeekBar.OnProgressChangeListener
{
      public final WarningItemClickListener this$0;
      public final RoundArc val$arc;
      public final TextView val$valueText;

      public SearchAngleProgressListener(WarningItemClickListener listener, TextView valueText, RoundArc arc)
      {
         this$0 = listener;
         val$valueText = valueText;
         val$arc = arc;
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
         // For example, value 90 builds "90 ", which j_2.f receives together with the degrees
         // string resource.
         StringBuilder sb = new StringBuilder().append(value).append(" ");
         String popupText = j_2.f(this$0.fragment, R.string.math_degrees, sb);
         val$valueText.setText(popupText);
         // The arc's sweep equals the slider value, and postInvalidate schedules a redraw so the
         // preview follows the slider.
         val$arc.sweepAngle = value;
         val$arc.postInvalidate();
      }
   }
