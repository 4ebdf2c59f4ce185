package car.action;

import a1.a_2;
import a1.d_2;

import android.content.Intent;
import android.os.RemoteException;

import androidx.car.app.IStartCarApp;
import androidx.car.app.notification.CarAppNotificationBroadcastReceiver;
import androidx.car.app.utils.RemoteUtils;

import de.calrenix.poibase.settings.RouteCalculationSettings;

import x6.h_2;

import z5.b_2;

public final class CarActionTask implements RemoteUtils.b_2, b_2 {
    /**
     * What these mean depends on the use. apply expects a String name and a Float value; call
     * expects an IStartCarApp and an Intent. A mismatched pair fails at the cast.
     */
    public final Object target, payload;

    @Override
    public final Object apply(Object obj) {
        String name = (String) target;
        Float value = (Float) payload;
        d_2 old = (d_2) obj;
        Object lock = RouteCalculationSettings.LOCK;
        a_2 mutablePreferences = old.c();
        h_2.e(name, "name");
        mutablePreferences.e(new d_2.a_2<>(name), value);
        return new g6.b_2<>(mutablePreferences);

    }

    @Override
    public final Object call() throws RemoteException {
        IStartCarApp mPendingTask = (IStartCarApp) target;
        Intent errorIntent = (Intent) payload;
        int i = CarAppNotificationBroadcastReceiver.a;
        mPendingTask.startCarApp(errorIntent);
        return null;
    }

    public CarActionTask(Object  target1, Object payload1) {
        target = target1;
        payload = payload1;
    }
}
