/*
 * When the callback fires, it compares AppSettings.abstractSecondBit134217728 with the value
 * captured at construction. Only if the flag has changed does it set AppSettings.languageFixed and
 * show a confirm dialog about the redownload the language change needs. The dialog's answer goes
 * to a RestartCallback that is built from this listener.
 */
package de.calrenix.poibase.gui;

import app.routing.AppUtils;
import app.routing.ConfirmDialog;
import de.calrenix.poibase.R;
import de.calrenix.poibase.services.AppSettings;

public final class LanguageChangeListener implements AppUtils.ResultCallback {
    public final OptionsItemClickListener3 parent;
    public final boolean previous;

    public LanguageChangeListener(OptionsItemClickListener3 parentIn, boolean previousIn) {
        parent = parentIn;
        previous = previousIn;
    }

    @Override
    public final void onDone() {
        if (previous != AppSettings.abstractSecondBit134217728.isFlagSet()) {
            AppSettings.languageFixed.setFlag(true, 2);
            ConfirmDialog backgroundModeDialog = new ConfirmDialog(parent.optionsFragment.getActivity(), parent.optionsFragment.getString(R.string.change_language_needs_redownload), 2);
            backgroundModeDialog.listener = new RestartCallback(this);
            backgroundModeDialog.show();
        }
    }
}
