/*
 * Confirm callback for the price label icon choice. When a map holder exists, it calls
 * refreshAll(null) on it; the null check avoids a NullPointerException when none is set.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

public final class SpritPricesRadioListener implements SettingsEnumRadio.RadioEvents {
    public SpritPricesRadioListener() {
    }

    @Override
    public final void onConfirm() {
        if (PoibaseApp.getInstance().mapHolder != null) {
            PoibaseApp.getInstance().mapHolder.refreshAll(null);
        }
    }
}
