/*
 * When a SettingsEnumRadio choice is confirmed, calls OptionsFragment2.runActivityCreated with the
 * owning SettingsItemClickListener's fragment and bundle.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

public final class RadioEventsRefreshListener implements SettingsEnumRadio.RadioEvents {
  public final SettingsItemClickListener outer;

  public RadioEventsRefreshListener(SettingsItemClickListener outer) {
    this.outer = outer;
  }

  @Override
  public void onConfirm() {
    OptionsFragment2.runActivityCreated(outer.fragment, outer.bundle);
  }
}
