/*
 * Handles the result of the silent login started in POIbaseMainActivity.onCreate. On success it
 * marks the new login state on the UI thread, reloads tiles for the visible map area and starts
 * billing once per process. On failure it only records the failure text on the UI thread.
 */
package de.calrenix.poibase.gui;

import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.mapping.Map;

import app.poi.data.PoiApiClient;
import de.calrenix.poibase.app.PoibaseApp;

import app.billing.BillingManager;
import app.ui2.PurchaseUpdateListener;

public final class LoginCallback implements PoiApiClient.LoginCallback {
    public final POIbaseMainActivity activity;

    public LoginCallback(POIbaseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
        if (!MapEngine.isInitialized()) { // wait if map is not initialized
            // Blocks this thread until the map is ready or the bound given as 16000 runs out, so
            // the map and tile calls below have an engine to work with.
            PoibaseApp.getInstance().awaitMapReady(16000);
        }

        // react only on new login-state
        activity.runOnUiThread(new LoginSuccessRunnable(this));

        Map map = activity.map;

        if (map != null) {
            MapPoiController fragment = activity.mapState;
            if (fragment != null) {
                // always load the tile
                fragment.loadTiles(map.getBoundingBox());
            }
        }

        // start billing query only one time
        if (!POIbaseMainActivity.loginSucceeded) {
            POIbaseMainActivity.loginSucceeded = true;
            BillingManager.launch(activity, new PurchaseUpdateListener(activity));
        }
    }

    @Override
    public final void onFailure() {
        activity.runOnUiThread(new LoginFailedRunnable(this));
    }
}
