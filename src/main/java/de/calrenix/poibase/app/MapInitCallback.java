/*
 * Engine-init callback for a positive answer to the background prompt. On success it starts the
 * monitoring service from the handler's activity and clears the app's dialog reference. If the
 * dialog's Boolean was true, it also stores backgroundMonitoring as 1. Any other result shows the
 * error's enum name in an info dialog on the main thread.
 */
package de.calrenix.poibase.app;

import com.here.android.mpa.common.OnEngineInitListener;

import app.routing.AppUtils;

import de.calrenix.poibase.services.AppSettings;

class MapInitCallback implements OnEngineInitListener {
    private final BackgroundPromptHandler handler;
    private final Boolean confirmed;

    MapInitCallback(BackgroundPromptHandler handler, Boolean confirmed) {
        this.handler = handler;
        this.confirmed = confirmed;
    }

    @Override
    public void onEngineInitializationCompleted(
            OnEngineInitListener.Error error) {
        if (error == OnEngineInitListener.Error.NONE) {
            handler.app.startMonitoringService(handler.activity);
            handler.app.dialog = null;
            if (confirmed) {
                AppSettings.backgroundMonitoring = 1;
                AppSettings.saveBackgroundMonitoring(PoibaseApp.getInstance());
            }
        } else {
            String errorDesc = "Error code: " + error.name();
            AppUtils.showInfoDialogOnMain(errorDesc);
        }
    }
}
