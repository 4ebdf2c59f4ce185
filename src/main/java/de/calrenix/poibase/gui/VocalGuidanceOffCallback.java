package de.calrenix.poibase.gui;

import de.calrenix.poibase.services.AppSettings;

import app.routing.BackgroundModeDialog;

/**
 * Confirming sets abstractSecondBit536870912 to true. Declining leaves settings unchanged.
 */
public final class VocalGuidanceOffCallback implements BackgroundModeDialog.ConfirmListener {
    @Override
    public final void onYes(Boolean checked) {
        AppSettings.abstractSecondBit536870912.set(true, 2);
    }

    @Override
    public final void onNo(Boolean checked) {
    }
}
