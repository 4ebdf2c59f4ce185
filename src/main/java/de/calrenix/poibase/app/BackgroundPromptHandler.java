/*
 * Handles the answer to the background-monitoring prompt. A positive answer initializes the map
 * engine and passes a MapInitCallback, which starts the service once the engine is ready. A
 * negative answer resets the route session, clears the app's dialog and shows the status toast. On
 * that path a true Boolean argument stores backgroundMonitoring as 1.
 */
package de.calrenix.poibase.app;

import android.app.Activity;

import com.here.android.mpa.common.MapEngine;

import app.routing.ConfirmDialog;
import app.routing.RouteManager;

import de.calrenix.poibase.services.AppSettings;

class BackgroundPromptHandler implements ConfirmDialog.ConfirmListener {
    final PoibaseApp app;
    final Activity activity;

    BackgroundPromptHandler(PoibaseApp app, Activity activity) {
        this.app = app;
        this.activity = activity;
    }

    @Override
    public void onPositive(final Boolean showagain) {
        MapInitCallback callback = new MapInitCallback(this, showagain);
        MapEngine.getInstance().init(PoibaseApp.createMapContext(PoibaseApp.getInstance()), callback);
    }

    @Override
    public void onNegative(Boolean showAgain) {
        RouteManager.resetSession(null, false, false, false, null);
        app.dialog = null;
        if (showAgain) {
            AppSettings.backgroundMonitoring = 1;
            AppSettings.saveBackgroundMonitoring(PoibaseApp.getInstance());
        }
        app.showBackgroundStatusToast();
    }
}
