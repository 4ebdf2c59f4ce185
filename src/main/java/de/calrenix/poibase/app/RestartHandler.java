package de.calrenix.poibase.app;

import android.app.Activity;

import com.jakewharton.processphoenix.ProcessPhoenix;

import app.routing.BackgroundModeDialog;

import de.calrenix.poibase.services.AppSettings;

class RestartHandler implements BackgroundModeDialog.ConfirmListener {
    final EngineInitListener listener;
    final String path;

    RestartHandler(EngineInitListener listener, String path) {
        this.listener = listener;
        this.path = path;
    }

    @Override
    public void onConfirm(Boolean showAgain) {
        //set new path
        AppSettings.mapOfflineCachePath = path + AppSettings.mapFolderSuffix;
        // The new path is saved before the restart, so the next process uses it.
        AppSettings.saveMapOfflineCachePath(PoibaseApp.getInstance());
        // Waiters are released before restarting.
        listener.task.app.engineLatch.countDown();
        //restart app
        long timeToWait = 500;
        try {
            // Short pause before the restart.
            Thread.sleep(timeToWait);
        } catch (Exception e) {
        }
        System.runFinalization();
        Activity activity = listener.task.activity;
        // The restart prefers the activity; without one the application instance is used.
        if (activity != null) {
            ProcessPhoenix.b(activity);
        } else {
            ProcessPhoenix.b(PoibaseApp.getInstance());
        }
    }

    @Override
    public void onCancel(Boolean showAgain) {
        // Declining keeps the current path and only releases waiters.
        listener.task.app.engineLatch.countDown();
    }
}
