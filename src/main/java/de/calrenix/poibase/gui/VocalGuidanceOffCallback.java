/*
 * Answers the turn-off-vocal-guidance question: yes calls setFlag(true, 2) on a settings flag, and
 * no does nothing.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.services.AppSettings;

import app.routing.ConfirmDialog;

public final class VocalGuidanceOffCallback implements ConfirmDialog.ConfirmListener {
    @Override
    public final void onPositive(Boolean checked) {
        AppSettings.abstractSecondBit536870912.setFlag(true, 2);
    }

    @Override
    public final void onNegative(Boolean checked) {
    }
}
