package car.action;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;

import androidx.car.app.IStartCarApp;
import androidx.car.app.utils.RemoteUtils;

import de.calrenix.poibase.settings.RouteCalculationSettings;

import java.util.Objects;
import java.util.function.Function;

public final class CarActionTask implements RemoteUtils.RemoteCall<Object>, Function<Object, Object> {
    /**
     * What these mean depends on the use. apply expects a String name and a Float value (and a
     * preferences editor to write the value into); call expects an IStartCarApp and an Intent. A
     * mismatched pair fails at the cast.
     */
    public final Object target, payload;

    @Override
    public final Object apply(Object obj) {
        String name = (String) target;
        Float value = (Float) payload;
        SharedPreferences.Editor mutablePreferences = (SharedPreferences.Editor) obj;
        Object lock = RouteCalculationSettings.LOCK;
        Objects.requireNonNull(name, "name");
        mutablePreferences.putFloat(name, value);
        return mutablePreferences;

    }

    @Override
    public final Object call() throws RemoteException {
        IStartCarApp mPendingTask = (IStartCarApp) target;
        Intent errorIntent = (Intent) payload;
        mPendingTask.startCarApp(errorIntent);
        return null;
    }

    public CarActionTask(Object  target1, Object payload1) {
        target = target1;
        payload = payload1;
    }
}
