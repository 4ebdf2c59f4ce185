package de.calrenix.poibase.gui;

import de.calrenix.poibase.settings.ui.SettingsRangeSeekbar;

/**
 * Refreshes the options list after one of the route-profile sliders changes.
 */
public final class ProfileSeekbarRefreshListener2 implements SettingsRangeSeekbar.SeekbarEventsPositiveBtn {
    public final RouteProfileItemClickListener outer;

    public ProfileSeekbarRefreshListener2(RouteProfileItemClickListener outer) {
        this.outer = outer;
    }

    @Override
    public final void onPositive() {
        // After the slider is confirmed, reruns runActivityCreated with the click listener's
        // fragment and args to refresh the list.
        OptionsFragment2.runActivityCreated(outer.fragment, outer.args);
    }
}
