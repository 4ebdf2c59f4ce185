/*
 * Confirm callback for an options item's own enum radio dialog. It reruns
 * OptionsFragment2.runActivityCreated with the owning listener's fragment and args.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

public final class RadioRefreshCallback implements SettingsEnumRadio.RadioEvents {

    public final OptionsItemClickListener5 outer;

    public RadioRefreshCallback(final OptionsItemClickListener5 listener) {
        this.outer = listener;
    }

    @Override
    public final void onConfirm() {
        OptionsFragment2.runActivityCreated(outer.fragment, outer.args);
    }

}
