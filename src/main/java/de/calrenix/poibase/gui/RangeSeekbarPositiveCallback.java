/*
 * Positive-button callback for an options item's numeric range seek bar. It reruns
 * OptionsFragment2.runActivityCreated with the owning listener's fragment and args fields.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.settings.ui.SettingsRangeSeekbar;

public final class RangeSeekbarPositiveCallback implements SettingsRangeSeekbar.SeekbarEventsPositiveBtn {

    public final OptionsItemClickListener5 outer;

    public RangeSeekbarPositiveCallback(final OptionsItemClickListener5 listener) {
        this.outer = listener;
    }

    @Override
    public final void onPositive() {
        OptionsFragment2.runActivityCreated(outer.fragment, outer.args);
    }

}
