/*
 * Confirm callback created by PetrolOptionsItemClickListener for rows with an enum radio. It hands
 * the outer listener's fragment and bundle to OptionsFragment2.runActivityCreated.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

/**
 * Reloads the options list once a petrol-options radio dialog was confirmed.
 */
public final class RadioSaveListener implements SettingsEnumRadio.RadioEvents {
    /**
     * Fragment and bundle are read through this reference when the dialog confirms.
     */
    public final PetrolOptionsItemClickListener outer;

    public RadioSaveListener(PetrolOptionsItemClickListener petrolOptionsItemClickListener) {
        this.outer = petrolOptionsItemClickListener;
    }

    @Override // de.calrenix.poibase.settings.ui.SettingsEnumRadio.RadioEvents
    public final void onConfirm() {
        OptionsFragment2.runActivityCreated(this.outer.fragment, this.outer.args);
    }
}
