/*
 * When the range seekbar dialog's positive button is pressed, OptionsFragment2.runActivityCreated
 * runs again with the parent's options fragment and saved state.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.settings.ui.SettingsRangeSeekbar;

public final class SeekbarPositiveListener implements SettingsRangeSeekbar.SeekbarEventsPositiveBtn {
    public final OptionsItemClickListener3 parent;

    public SeekbarPositiveListener(OptionsItemClickListener3 parentIn) {
        parent = parentIn;
    }

    @Override
    public final void onPositive() {
        OptionsFragment2.runActivityCreated(this.parent.optionsFragment, this.parent.savedState);
    }
}
