package de.calrenix.poibase.auto;

import android.os.Handler;
import android.os.IBinder;

import de.calrenix.poibase.app.PoibaseApp;

/**
 * Runs on its own thread: it waits on app initialization with a limit of 8000, then posts
 * StartNavigationTask to the main looper.
 */
public final class ServiceConnectedTask implements Runnable {
    public final ServiceConnectionListener listener;
    public final IBinder binder;

    public ServiceConnectedTask(ServiceConnectionListener listener, IBinder iBinder) {
        this.listener = listener;
        this.binder = iBinder;
    }

    @Override
    public void run() {
        // Waits for the app off the main thread, then finishes the connection on it
        PoibaseApp.getInstance().awaitMapReady(8000);

        (new Handler(listener.session.getCarContext().getMainLooper())).post(new StartNavigationTask(this));
    }
}
