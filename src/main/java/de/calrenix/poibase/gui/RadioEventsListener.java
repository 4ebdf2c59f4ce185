/*
 * When the radio settings dialog is confirmed, OptionsFragment2.runActivityCreated runs again for
 * the parent's options fragment with the parent's saved state.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

public final class RadioEventsListener implements SettingsEnumRadio.RadioEvents {
    public final OptionsItemClickListener3 parent;

    public RadioEventsListener(OptionsItemClickListener3 parentIn) {
        this.parent = parentIn;
    }

    @Override
    public final void onConfirm() {
        OptionsFragment2.runActivityCreated(this.parent.optionsFragment, this.parent.savedState);
    }
}
