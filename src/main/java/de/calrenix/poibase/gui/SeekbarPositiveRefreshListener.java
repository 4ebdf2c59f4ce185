/*
 * When the positive button of a SettingsRangeSeekbar dialog is pressed, calls
 * OptionsFragment2.runActivityCreated with the owning listener's fragment and bundle.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.settings.ui.SettingsRangeSeekbar;

public final class SeekbarPositiveRefreshListener implements SettingsRangeSeekbar.SeekbarEventsPositiveBtn {
  public final SettingsItemClickListener outer;

  public SeekbarPositiveRefreshListener(SettingsItemClickListener outer) {
    this.outer = outer;
  }

  @Override
  public void onPositive() {
    OptionsFragment2.runActivityCreated(outer.fragment, outer.bundle);
  }
}
