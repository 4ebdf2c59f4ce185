package de.calrenix.poibase.gui;

import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

/**
 * Reloads the options list once an enum radio dialog was confirmed.
 */
public final class EnumRadioSaveListener implements SettingsEnumRadio.RadioEvents {
    public final HiddenMenuItemClickListener outer;

    public EnumRadioSaveListener(HiddenMenuItemClickListener optionsItemClickListener) {
        this.outer = optionsItemClickListener;
    }

    @Override // de.calrenix.poibase.settings.ui.SettingsEnumRadio.RadioEvents
    public final void onConfirm() {
        // Reloads the list with the click listener's fragment and arguments, so the row shows the
        // chosen option.
        OptionsFragment2.runActivityCreated(this.outer.fragment, this.outer.args);
    }
}
