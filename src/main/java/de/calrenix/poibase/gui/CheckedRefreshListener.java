/*
 * Multi-select confirm callback created by RouteProfileItemClickListener. On confirm it calls
 * runActivityCreated with that listener's fragment and bundle.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.settings.ui.SettingsEnumChecked;

/**
 * Refreshes the options list after danger-goods selections change.
 */
public final class CheckedRefreshListener extends SettingsEnumChecked.CheckedListenerAdapter {
    public final RouteProfileItemClickListener outer;

    public CheckedRefreshListener(RouteProfileItemClickListener outer) {
        this.outer = outer;
    }

    @Override
    public final void onConfirm() {
        OptionsFragment2.runActivityCreated(outer.fragment, outer.args);
    }
}
