/*
 * Handles the two answers of a confirm dialog about background mode. Accepting sets flag 2 of
 * AppSettings.abstractBit8 and opens OptionsDetailsActivity with ITEM 4.
 */
package app.ui2;

import android.content.Intent;

import app.routing.ConfirmDialog;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.OptionsDetailsActivity;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.services.AppSettings;

/**
 * Dialog listener for background mode. Both outcomes clear PoibaseApp.dialogShown.
 */
public final class BackgroundSettingsCallback implements ConfirmDialog.ConfirmListener {

    public final POIbaseMainActivity activity;

    public BackgroundSettingsCallback(POIbaseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(Boolean alwaysShow) {
        AppSettings.abstractBit8.setFlag(true, 2);
        Intent intent = new Intent(activity.getBaseContext(), OptionsDetailsActivity.class);
        intent.putExtra("ITEM", 4);
        // The extra is the String "true", not a boolean, so a receiver has to read it with
        // getStringExtra.
        intent.putExtra("startBackgroundSettings", "true");
        activity.startActivity(intent);
        PoibaseApp.dialogShown = false;
    }

    @Override
    public void onNegative(Boolean alwaysShow) {
        // Declining records the flag only when alwaysShow is true; otherwise the flag keeps its
        // value.
        if (alwaysShow) {
            AppSettings.abstractBit8.setFlag(true, 2);
        }
        PoibaseApp.dialogShown = false;
    }
}
