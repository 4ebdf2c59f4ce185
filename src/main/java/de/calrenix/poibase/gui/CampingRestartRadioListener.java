/*
 * Confirm callback for the route profile radio dialog. It reruns the options setup, then shows an
 * info dialog with the campingRestart text.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;

import app.routing.AppUtils;
import app.routing.ConfirmDialog;

public final class CampingRestartRadioListener implements SettingsEnumRadio.RadioEvents {

    public final OptionsItemClickListener5 outer;

    public CampingRestartRadioListener(final OptionsItemClickListener5 listener) {
        this.outer = listener;
    }

    @Override
    public final void onConfirm() {
        OptionsFragment2.runActivityCreated(outer.fragment, outer.args);
        ConfirmDialog dlg = AppUtils.showInfoDialog(outer.fragment.getString(R.string.campingRestart));
        // Attaching ProcessRestartCallback before show() makes the info dialog's positive answer
        // restart the app process.
        dlg.listener = new ProcessRestartCallback(this);
        dlg.show();
    }

}
