/*
 * Refreshes the lead-time dialog's label as the slider moves. c puts the progress and a space into
 * a StringBuilder and passes it, with the fragment and the seconds string id, to j_2.e, and the
 * result becomes the text. a and b are empty.
 */
package de.calrenix.poibase.gui;

import android.widget.TextView;

import de.calrenix.poibase.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class SecondsProgressListener implements DiscreteSeekBar.OnProgressChangeListener {
  public final AnnounceItemClickListener outer;
  public final TextView curProgress;

  public SecondsProgressListener(AnnounceItemClickListener outer, TextView curProgress) {
    this.outer = outer;
    this.curProgress = curProgress;
  }

  @Override
  public void a() {

  }

  @Override
  public void b(DiscreteSeekBar seekBar) {

  }

  @Override
  public void c(int progress) {
    // Example: a progress of 20 hands j_2.e a builder holding "20 ".
    curProgress.setText(
        app.outline.j_2.e(outer.fragment, R.string.seconds, new StringBuilder().append(progress).append(" ")));
  }
}
