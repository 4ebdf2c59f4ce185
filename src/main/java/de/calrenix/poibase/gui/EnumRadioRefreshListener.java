/*
 * Radio-dialog confirm callback that RouteProfileItemClickListener builds for rows carrying an
 * enum radio. Confirming calls runActivityCreated with that listener's fragment and bundle.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

/**
 * Refreshes the options list after an enum route-profile setting changes.
 */
public final class EnumRadioRefreshListener implements SettingsEnumRadio.RadioEvents {
    public final RouteProfileItemClickListener outer;

    public EnumRadioRefreshListener(RouteProfileItemClickListener outer) {
        this.outer = outer;
    }

    @Override
    public final void onConfirm() {
        OptionsFragment2.runActivityCreated(outer.fragment, outer.args);
    }
}
