/*
 * Handles the positive button of a SettingsRangeSeekbar by rerunning
 * OptionsFragment2.runActivityCreated with the owner's fragment and saved bundle.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.settings.ui.SettingsRangeSeekbar;

public final class RangeSeekbarPositiveListener implements SettingsRangeSeekbar.SeekbarEventsPositiveBtn
{
    public final OptionsItemClickListener4 owner;


    public RangeSeekbarPositiveListener(OptionsItemClickListener4 owner)
    {
        this.owner = owner;
    }


    @Override
    public final void onPositive()
    {
        OptionsFragment2.runActivityCreated(owner.fragment, owner.savedState);
    }
}
