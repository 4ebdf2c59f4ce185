/*
 * Handles notification actions and Bluetooth connection broadcasts. A CLOSE_ANDROID_AUTO request
 * tears down the car session's map rendering, then schedules a session runnable and a process
 * restart, and returns early. Otherwise SET_ON_OFF toggles activity monitoring and SET_BG_ON_OFF
 * stops or autostarts the background service. In autostart mode 3 with the app in the background,
 * a matching Bluetooth connect or disconnect starts or stops the service.
 */
package de.calrenix.poibase.services;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.car.app.AppManager;
import androidx.car.app.CarContext;
import androidx.car.app.Session;

import com.here.android.mpa.mapping.MapOffScreenRenderer;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.NavigationSession;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.auto.SessionRunnable;
import de.calrenix.poibase.auto.map.RouteMapView;
import de.calrenix.poibase.auto.map.SurfaceRenderer;

import prefs.PreferencesHelper;

import app.routing.ForegroundTracker;
import app.routing.RouteManager;

import java.util.Objects;

public class NotificationBroadcaseReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, final Intent intent) {

        final int closeAndroidAuto = intent.getIntExtra("CLOSE_ANDROID_AUTO", -1);
        // -1 is the default when the extra is absent, so only an explicit 1 closes the car
        // session.
        if(closeAndroidAuto == 1){

            Session session = PoibaseCarAppService.session;
            if(session!=null){

                CarContext carContext = session.getCarContext();
                Objects.requireNonNull(carContext);
                RouteManager.resetSession(carContext, false, false, false, null);

                PoibaseCarAppService.sessionActive = false;
                NavigationSession navigationSession = PoibaseCarAppService.session;
                SurfaceRenderer surfaceRenderer = navigationSession.surfaceRenderer;
                if (surfaceRenderer != null) {
                    try {
                        // Holding the write lock of renderLock excludes every other holder of that
                        // lock while the map objects are cleared.
                        SurfaceRenderer.renderLock.writeLock().lock();
                        RouteMapView routeMapView = surfaceRenderer.renderState;
                        if (routeMapView != null) {
                            MapOffScreenRenderer offScreenRenderer = routeMapView.offScreenRenderer;
                            if (offScreenRenderer != null) {
                                // The renderer is stopped and detached from its map before its
                                // reference is dropped.
                                offScreenRenderer.stop();
                                routeMapView.offScreenRenderer.setMap(null);
                                // captureLock is taken inside renderLock, and the renderer, map
                                // and surface are cleared while both locks are held.
                                synchronized (routeMapView.captureLock) {
                                    routeMapView.offScreenRenderer = null;
                                    routeMapView.map = null;
                                    surfaceRenderer.surface = null;
                                }
                            }
                            surfaceRenderer.renderState = null;
                        }
                    } finally {
                        // The unlock sits in finally, so an exception during teardown still
                        // releases the lock.
                        SurfaceRenderer.renderLock.writeLock().unlock();
                    }
                    // Removes the renderer as a lifecycle observer so the session stops sending it
                    // lifecycle callbacks.
                    navigationSession.getLifecycle().removeObserver(navigationSession.surfaceRenderer);
                    CarContext navigationContext = navigationSession.getCarContext();
                    Objects.requireNonNull(navigationContext);
                    // detach the surface callback from the host
                    AppManager manager = (AppManager) navigationContext.getCarService(AppManager.class);
                    // A null callback stops the host from sending surface events to the renderer
                    // that was just cleared.
                    manager.setSurfaceCallback(null);
                }

                // SessionRunnable is due at 500 ms and the process restart at 700 ms, so on this
                // Handler's thread the runnable runs first.
                new android.os.Handler().postDelayed(new SessionRunnable(), 500);

                new android.os.Handler().postDelayed(new RestartAppRunnable(), 700);
                // Returns so that a close request skips the monitoring, background-service and
                // Bluetooth handling below.
                return;
            }
        }

        final int startAgent = intent.getIntExtra("SET_ON_OFF", -1);
        // Any value other than 0 or 1, including the -1 default, leaves monitoring unchanged.
        if(startAgent == 0) ActivityRecognitionIntentService.setMonitoring(false,context);
        else if(startAgent == 1) ActivityRecognitionIntentService.setMonitoring(true,context);

        final int startBgAgent = intent.getIntExtra("SET_BG_ON_OFF", -1);
        if(startBgAgent == 0) PoibaseApp.getInstance().stopBackgroundService();
        else if(startBgAgent == 1){

            ActivityRecognitionIntentService.startAutostart();
        }



        final SharedPreferences preferences = PreferencesHelper.getPreferences(context);

        // Reads the mode straight from preferences, default 0, and overwrites
        // AppSettings.autostartMode before the Bluetooth check.
        AppSettings.autostartMode = preferences.getInt("key_autostart_mode", 0);
        if(AppSettings.autostartMode == 3) {

            Application application = PoibaseApp.getInstance();
            // The tracker is created and registered only once per process, then reused.
            if (ForegroundTracker.instance == null) {
                application.registerActivityLifecycleCallbacks(ForegroundTracker.instance = new ForegroundTracker());
            }
            // Bluetooth events are acted on only while the app is not in the foreground.
            if (!ForegroundTracker.instance.foreground) {

                final String intentAction = intent.getAction();
                if (intentAction == null) return;

                BluetoothDevice bluetoothDevice = null;
                // Only ACL connect and disconnect actions carry a device to match; any other
                // action returns.
                if (intentAction.compareTo(BluetoothDevice.ACTION_ACL_CONNECTED) == 0 || intentAction.compareTo(BluetoothDevice.ACTION_ACL_DISCONNECTED) == 0) {
                    bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                } else return;

                String address = null;
                // Checks up to 25 stored addresses, under the keys key_bluetooth_adress and
                // key_bluetooth_adress_1 to key_bluetooth_adress_24.
                for (int i = 0; i < 25; i++) {

                    String suffix = "_" + Integer.toString(i);
                    if (i == 0) suffix = "";

                    address = preferences.getString("key_bluetooth_adress" + suffix, "-1");

                    // && binds tighter than ||. If slot 0 holds no address (default "-1"), the
                    // first pass matches any device. Otherwise a slot must equal the device
                    // address, ignoring case.
                    if (address.compareToIgnoreCase("-1") == 0 && i == 0 || address.compareToIgnoreCase(bluetoothDevice.getAddress()) == 0) {

                        if (intentAction.compareTo(BluetoothDevice.ACTION_ACL_CONNECTED) == 0) {
                            ActivityRecognitionIntentService.startAutostart();
                        } else if (intentAction.compareTo(BluetoothDevice.ACTION_ACL_DISCONNECTED) == 0) {
                            PoibaseApp.getInstance().stopBackgroundService();
                        }
                        // Stops at the first match, so a device stored in several slots triggers
                        // only one start or stop.
                        return;
                    }
                }
            }
        }
    }
}
