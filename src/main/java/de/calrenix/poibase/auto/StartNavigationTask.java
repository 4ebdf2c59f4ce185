/*
 * Finishes the service connection on the main thread after ServiceConnectedTask has waited for the
 * map. It stores the binder in the session and wires the session and its screen into the service
 * as listeners. It then starts the service in the foreground with its notification, starts
 * positioning when fine location is granted, feeds the app's last location to the service and
 * registers with the binder. Setting serviceBound last means onStop and onDestroy unbind only
 * after this has run.
 */
package de.calrenix.poibase.auto;

import android.Manifest;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.util.Pair;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.PoiwarnerService;

import app.routing.AppUtils;
import notification.NotificationHelper;

public final class StartNavigationTask implements Runnable {
    public final ServiceConnectedTask task;

    public StartNavigationTask(ServiceConnectedTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        NavigationSession session = task.listener.session;
        // The binder must be a ServiceBinder; any other IBinder throws ClassCastException here.
        session.serviceBinder = (PoiwarnerService.ServiceBinder) task.binder;

        // A null binder skips all setup, and serviceBound then stays false.
        if (session.serviceBinder != null) {
            Pair<Location, Object> pair = null;
            // Listener wiring, the foreground start and location enabling all happen while
            // PoiwarnerService.stateLock is held.
            synchronized (PoiwarnerService.stateLock) {
                session.serviceBinder.setListeners(session, session);

                session.serviceBinder.service.autoScreen = session.currentScreen;
                session.serviceBinder.service.autoPositionListener = session;
                session.serviceBinder.service.autoWarningListener = session;

                ContextWrapper context = session.getCarContext();
                PoiwarnerService service = session.serviceBinder.service;
                service.startForeground(97294321,
                        NotificationHelper.buildNotification(service));

                PoiwarnerService.prefetchListener = null;

                // Below Android 6 location permission is granted at install time, so positioning
                // starts without a check.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    session.serviceBinder.service.startPositioning(true);
                }
            }

            // The app's last location is handed to the service at once, so it processes a position
            // without waiting for a new one.
            PoibaseApp.getInstance();
            Location loc = AppUtils.getLastLocation();
            if (loc != null) {
                pair = new Pair<>(loc, null);
            }

            if (pair != null) {
                Location location = (Location) pair.first;
                if (location != null) {
                    session.serviceBinder.service.processLocation(location);
                }
            }

            if (session.serviceBinder != null) {
                // Positioning starts after the listeners are set, so the first callbacks reach this
                // session.
                session.serviceBinder.registerActivity(null);
            }

            session.serviceBound = true;
        }
    }
}
