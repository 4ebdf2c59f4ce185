/*
 * Confirm callback for the combined forecast dialog opened from the petrol options. It holds no
 * state and acts only on two singleton settings.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.settings.ui.SettingsRangeSeekbar;
import de.calrenix.poibase.settings.values.petrol.CacheMaxForecastMeters;
import de.calrenix.poibase.settings.values.petrol.MaxForecastMeters;

/**
 * Copies the confirmed forecast flag into the cached forecast setting.
 */
public final class MaxForecastRangeListener implements SettingsRangeSeekbar.SeekbarEventsPositiveBtn {
    public MaxForecastRangeListener() {
    }

    @Override // de.calrenix.poibase.settings.ui.SettingsRangeSeekbar.SeekbarEventsPositiveBtn
    public final void onPositive() {
        // The flag is read after the dialog confirmed. Before the dialog opened, the click handler
        // had set MaxForecastMeters.dontShowFlag from getDontShow(true).
        CacheMaxForecastMeters.getInstance().dontShowFlag = MaxForecastMeters.getInstance().getDontShow(false);
        CacheMaxForecastMeters.getInstance().getClass();
    }
}
