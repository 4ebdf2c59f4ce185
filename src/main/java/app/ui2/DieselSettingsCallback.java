/*
 * Handles the answers of a confirm dialog about diesel settings. Accepting sets flag 2 of
 * AppSettings.abstractThirdBit256 and opens OptionsDetailsActivity with ITEM 13.
 */
package app.ui2;

import android.content.Intent;

import app.routing.ConfirmDialog;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.OptionsDetailsActivity;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.services.AppSettings;

/**
 * Dialog listener for the diesel settings. Both outcomes clear PoibaseApp.dialogShown.
 */
public final class DieselSettingsCallback implements ConfirmDialog.ConfirmListener {
    public final POIbaseMainActivity activity;

    public DieselSettingsCallback(POIbaseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(Boolean alwaysShow) {
        AppSettings.abstractThirdBit256.setFlag(true, 2);
        Intent intent = new Intent(activity.getBaseContext(), OptionsDetailsActivity.class);
        intent.putExtra("ITEM", 13);
        // startDieselSettings is put as the String "true", so it must be read with getStringExtra
        // rather than as a boolean.
        intent.putExtra("startDieselSettings", "true");
        activity.startActivity(intent);
        PoibaseApp.dialogShown = false;
    }

    @Override
    public void onNegative(Boolean alwaysShow) {
        // A refusal records the flag only when alwaysShow is true, leaving it unchanged otherwise.
        if (alwaysShow) {
            AppSettings.abstractThirdBit256.setFlag(true, 2);
        }
        PoibaseApp.dialogShown = false;
    }
}
