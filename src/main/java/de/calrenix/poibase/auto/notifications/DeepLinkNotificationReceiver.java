/*
 * Broadcast receiver that, for the one accepted notification action, asks the car host to start
 * the car app service with a view intent. The host's start binder is taken from the broadcast
 * extras and turned into an IStartCarApp proxy, which the intent is sent through.
 */
package de.calrenix.poibase.auto.notifications;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.car.app.HostException;
import androidx.car.app.IStartCarApp;

import de.calrenix.poibase.auto.NavigationSession;
import de.calrenix.poibase.auto.PoibaseCarAppService;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;

public class DeepLinkNotificationReceiver extends BroadcastReceiver {
    /**
     * Only actions in this one-element set are handled; any other broadcast is ignored.
     */
    public static final HashSet validActions = new HashSet(Collections.singletonList("poibase.INTENT_ACTION_NAV_NOTIFICATION_OPEN_APP"));

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (validActions.contains(action)) {
            Intent intent2 = new Intent("android.intent.action.VIEW").setComponent(new ComponentName(context, PoibaseCarAppService.class));
            NavigationSession session = PoibaseCarAppService.session;
            // The data URI carries the received action as its fragment, under the scheme samples
            // and the part navigation.
            Intent data = intent2.setData(Uri.fromParts("samples", "navigation", action));
            Objects.requireNonNull(data);
            Bundle extras = intent.getExtras();
            IBinder binder = null;
            if (extras != null) {
                binder = extras.getBinder("androidx.car.app.extra.START_CAR_APP_BINDER_KEY");
            }
            // A broadcast with no extras, or with no binder under the car app key, fails with
            // IllegalArgumentException.
            if (binder == null) {
                throw new IllegalArgumentException("Notification intent missing expected extra");
            }
            IStartCarApp asInterface = IStartCarApp.Stub.asInterface(binder);
            Objects.requireNonNull(asInterface);
            // A SecurityException is rethrown unchanged, other runtime failures are wrapped in
            // HostException, and a RemoteException ends the call without further action.
            try {
                Log.isLoggable("CarApp", 3);
                asInterface.startCarApp(data);
            } catch (SecurityException e) {
                throw e;
            } catch (RuntimeException e) {
                throw new HostException("Remote startCarApp from notification call failed", e);
            } catch (RemoteException e) {
            }
        }
    }
}
