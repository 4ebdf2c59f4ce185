/*
 * Dialog listener for the failed-statistics dialog. Either button closes the ChangesActivity
 * reached through the UiUpdateRunnable and its StatsLoader.
 */
package de.calrenix.poibase.gui;

import app.routing.ConfirmDialog;

final public class FinishCallback implements ConfirmDialog.ConfirmListener {
    public final UiUpdateRunnable uiUpdate;

    public FinishCallback(UiUpdateRunnable uiUpdate)
    {
        this.uiUpdate = uiUpdate;
    }

    @Override
    public void onPositive(Boolean dontShowAgain) {
        // Both choices end the screen, since it has nothing to show without statistics.
        uiUpdate.statsLoader.activity.finish();
    }

    @Override
    public void onNegative(Boolean dontShowAgain) {
        uiUpdate.statsLoader.activity.finish();
    }
}
