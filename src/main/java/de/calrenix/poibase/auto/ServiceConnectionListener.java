/*
 * Receives the binding to PoiwarnerService for one NavigationSession. On connect it starts a
 * background thread running ServiceConnectedTask, which waits for the map and then finishes setup
 * on the main thread. On disconnect it clears the service's references to the session and marks it
 * unbound.
 */
package de.calrenix.poibase.auto;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import de.calrenix.poibase.services.PoiwarnerService;

/**
 * PoiwarnerService Listener
 */
public final class ServiceConnectionListener implements ServiceConnection {
    public final NavigationSession session;

    public ServiceConnectionListener(NavigationSession session) {
        this.session = session;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        (new Thread(new ServiceConnectedTask(this, iBinder))).start();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        session.serviceBinder.setListeners(null, null);
        session.serviceBinder.service.autoScreen = null;
        session.serviceBinder.service.autoPositionListener = null;
        session.serviceBinder.service.autoWarningListener = null;
        session.serviceBound = false;
    }
}
