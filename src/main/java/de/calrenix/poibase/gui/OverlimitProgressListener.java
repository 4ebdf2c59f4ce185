/*
 * Refreshes the exceed-limit dialog's value label as the slider moves. c puts the progress and
 * "km/h " into a StringBuilder and passes it, with the fragment and the overlimit string id, to
 * j_2.e, and the result becomes the label text. a and b are empty.
 */
package de.calrenix.poibase.gui;

import android.widget.TextView;

import de.calrenix.poibase.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class OverlimitProgressListener implements DiscreteSeekBar.OnProgressChangeListener {
  public final AnnounceItemClickListener outer;
  public final TextView curProgress;

  public OverlimitProgressListener(AnnounceItemClickListener outer, TextView curProgress) {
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
    // Example: a progress of 35 hands j_2.e a builder holding "35km/h ".
    curProgress.setText(
        app.outline.j_2.e(outer.fragment, R.string.overlimit, new StringBuilder().append(progress).append("km/h ")));
  }
}
