/*
 * Confirm callback for a range seekbar opened from the hidden menu. It passes the outer listener's
 * fragment and bundle to OptionsFragment2.runActivityCreated.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.settings.ui.SettingsRangeSeekbar;

/**
 * Reloads the options list once a numeric range seekbar was confirmed.
 */
public final class NumericRangeSaveListener implements SettingsRangeSeekbar.SeekbarEventsPositiveBtn {
    /**
     * Fragment and bundle are read through this reference at confirm time, not copied at
     * construction.
     */
    public final HiddenMenuItemClickListener outer;

    public NumericRangeSaveListener(HiddenMenuItemClickListener optionsItemClickListener) {
        this.outer = optionsItemClickListener;
    }

    @Override // de.calrenix.poibase.settings.ui.SettingsRangeSeekbar.SeekbarEventsPositiveBtn
    public final void onPositive() {
        OptionsFragment2.runActivityCreated(this.outer.fragment, this.outer.args);
    }
}
