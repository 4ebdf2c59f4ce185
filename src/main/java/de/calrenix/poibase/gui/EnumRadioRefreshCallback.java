/*
 * Radio-dialog confirm callback bound to a SettingsItemClickListener2. On confirm, it reruns
 * OptionsFragment2.runActivityCreated with that listener's fragment and args fields.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

public final class EnumRadioRefreshCallback implements SettingsEnumRadio.RadioEvents {

    public final SettingsItemClickListener2 outer;

    public EnumRadioRefreshCallback(final SettingsItemClickListener2 listener) {
        this.outer = listener;
    }

    @Override
    public final void onConfirm() {
        OptionsFragment2.runActivityCreated(outer.fragment, outer.args);
    }

}
