/*
 * Confirm callback for the petrol sort order choice. It holds no state and only calls the static
 * SpritSort.updateOnlineState.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.settings.ui.SettingsEnumRadio;
import de.calrenix.poibase.settings.values.petrol.SpritSort;

public final class SpritSortRadioListener implements SettingsEnumRadio.RadioEvents {
    public SpritSortRadioListener() {
    }

    @Override
    public final void onConfirm() {
        SpritSort.updateOnlineState();
    }
}
