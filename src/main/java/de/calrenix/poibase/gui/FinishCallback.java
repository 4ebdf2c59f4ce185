package de.calrenix.poibase.gui;

import app.routing.BackgroundModeDialog;

/**
 * Both dialog outcomes close the statistics screen, so a failed load always ends it.
 */
final public class FinishCallback implements BackgroundModeDialog.ConfirmListener {
    public final UiUpdateRunnable uiUpdate;

    public FinishCallback(UiUpdateRunnable uiUpdate)
    {
        this.uiUpdate = uiUpdate;
    }

    @Override
    public void onConfirm(Boolean dontShowAgain) {
        uiUpdate.statsLoader.activity.finish();
    }

    @Override
    public void onCancel(Boolean dontShowAgain) {
        uiUpdate.statsLoader.activity.finish();
    }
}
