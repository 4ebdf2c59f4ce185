/*
 * Confirm listener for the map-init failure dialog of EngineInitListener. A positive answer stores
 * the external files path plus mapFolderSuffix as the offline cache path, releases the engine
 * latch, waits 500 ms and restarts the process through ProcessPhoenix. A negative answer only
 * releases the latch, so callers of awaitMapReady continue with the failed engine.
 */
package de.calrenix.poibase.app;

import android.app.Activity;

import com.jakewharton.processphoenix.ProcessPhoenix;

import app.routing.ConfirmDialog;

import de.calrenix.poibase.services.AppSettings;

class RestartHandler implements ConfirmDialog.ConfirmListener {
    final EngineInitListener listener;
    final String path;

    RestartHandler(EngineInitListener listener, String path) {
        this.listener = listener;
        this.path = path;
    }

    @Override
    public void onPositive(Boolean showAgain) {
        //set new path
        AppSettings.mapOfflineCachePath = path + AppSettings.mapFolderSuffix;
        AppSettings.saveMapOfflineCache(PoibaseApp.getInstance());
        // Released before the restart, so threads blocked in awaitMapReady do not wait out their
        // full timeout.
        listener.task.app.engineLatch.countDown();
        //restart app
        long timeToWait = 500;
        try {
            Thread.sleep(timeToWait);
        } catch (Exception e) {
        }
        System.runFinalization();
        Activity activity = listener.task.activity;
        // The task's activity is null when initializeApp ran without one; in that case the
        // application instance is passed to the restart.
        if (activity != null) {
            ProcessPhoenix.triggerRebirth(activity);
        } else {
            ProcessPhoenix.triggerRebirth(PoibaseApp.getInstance());
        }
    }

    @Override
    public void onNegative(Boolean showAgain) {
        listener.task.app.engineLatch.countDown();
    }
}
