/*
 * Completion callback of the 20401 choice dialog: onDone calls OptionsFragment2.runActivityCreated
 * with the click listener's fragment and bundle.
 */
package de.calrenix.poibase.gui;

import app.routing.AppUtils;

public final class RefreshOnConfirmListener implements AppUtils.ResultCallback {
  public final AnnounceItemClickListener outer;

  public RefreshOnConfirmListener(AnnounceItemClickListener outer) {
    this.outer = outer;
  }

  @Override
  public void onDone() {
    OptionsFragment2.runActivityCreated(outer.fragment, outer.bundle);
  }
}
