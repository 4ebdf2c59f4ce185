/*
 * Seekbar positive-button callback that RouteProfileItemClickListener creates for rows with a
 * numeric range. Pressing the button calls runActivityCreated with that listener's fragment and
 * bundle.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.settings.ui.SettingsRangeSeekbar;

/**
 * Refreshes the options list after a numeric route-profile setting changes.
 */
public final class NumericRangeRefreshListener implements SettingsRangeSeekbar.SeekbarEventsPositiveBtn {
    public final RouteProfileItemClickListener outer;

    public NumericRangeRefreshListener(RouteProfileItemClickListener outer) {
        this.outer = outer;
    }

    @Override
    public final void onPositive() {
        OptionsFragment2.runActivityCreated(outer.fragment, outer.args);
    }
}
