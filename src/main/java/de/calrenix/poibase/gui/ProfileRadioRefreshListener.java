/*
 * Radio confirm callback passed together with the trailer-count range (sortOrder 1320). Confirming
 * calls runActivityCreated with the outer listener's fragment and bundle.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

/**
 * Refreshes the options list after trailer-count selection changes.
 */
public final class ProfileRadioRefreshListener implements SettingsEnumRadio.RadioEvents {
    public final RouteProfileItemClickListener outer;

    public ProfileRadioRefreshListener(RouteProfileItemClickListener outer) {
        this.outer = outer;
    }

    @Override
    public final void onConfirm() {
        OptionsFragment2.runActivityCreated(outer.fragment, outer.args);
    }
}
