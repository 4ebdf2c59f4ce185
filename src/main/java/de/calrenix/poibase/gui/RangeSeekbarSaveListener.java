/*
 * Confirm callback created by PetrolOptionsItemClickListener for rows carrying a numeric range. It
 * passes the outer listener's fragment and bundle to OptionsFragment2.runActivityCreated.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.settings.ui.SettingsRangeSeekbar;

/**
 * Reloads the options list once a petrol-options range seekbar was confirmed.
 */
public final class RangeSeekbarSaveListener implements SettingsRangeSeekbar.SeekbarEventsPositiveBtn {
    /**
     * Fragment and bundle are looked up through this reference only when OK is pressed.
     */
    public final PetrolOptionsItemClickListener outer;

    public RangeSeekbarSaveListener(PetrolOptionsItemClickListener petrolOptionsItemClickListener) {
        this.outer = petrolOptionsItemClickListener;
    }

    @Override // de.calrenix.poibase.settings.ui.SettingsRangeSeekbar.SeekbarEventsPositiveBtn
    public final void onPositive() {
        OptionsFragment2.runActivityCreated(this.outer.fragment, this.outer.args);
    }
}
