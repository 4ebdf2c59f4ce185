/*
 * After a SettingsEnumRadio dialog is confirmed, reruns OptionsFragment2.runActivityCreated with
 * the owner's fragment and the bundle it kept.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

public final class EnumRadioEventsListener implements SettingsEnumRadio.RadioEvents
{
    public final OptionsItemClickListener4 owner;


    public EnumRadioEventsListener(OptionsItemClickListener4 owner)
    {
        this.owner = owner;
    }


    @Override
    public final void onConfirm()
    {
        OptionsFragment2.runActivityCreated(owner.fragment, owner.savedState);
    }
}
