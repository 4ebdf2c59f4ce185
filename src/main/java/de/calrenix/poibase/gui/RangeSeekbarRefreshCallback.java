/*
 * Positive-button callback for a range seek bar bound to a SettingsItemClickListener2. It reruns
 * OptionsFragment2.runActivityCreated with that listener's fragment and args.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.settings.ui.SettingsRangeSeekbar;

public final class RangeSeekbarRefreshCallback implements SettingsRangeSeekbar.SeekbarEventsPositiveBtn {

    public final SettingsItemClickListener2 outer;

    public RangeSeekbarRefreshCallback(final SettingsItemClickListener2 listener) {
        this.outer = listener;
    }

    @Override
    public final void onPositive() {
        OptionsFragment2.runActivityCreated(outer.fragment, outer.args);
    }

}
