/*
 * Runnable that, when run, pushes a yes/no MessageScreen over the current navigation screen asking
 * whether the last route should be loaded. The answer goes to the stored callback, and a true
 * answer also starts navigation.
 */
package de.calrenix.poibase.auto.map;

import androidx.car.app.CarContext;
import androidx.car.app.OnScreenResultListener;
import androidx.car.app.ScreenManager;
import androidx.car.app.model.CarIcon;

import de.calrenix.poibase.R;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.auto.screens.MessageScreen;

import app.routing.CarStartupCallback;

import java.util.Objects;

/**
 * Asks whether the last route should be loaded and starts navigation when confirmed.
 */
public final class RouteScreenLauncher implements Runnable {
    public final OnScreenResultListener callback;

    public RouteScreenLauncher(CarStartupCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Needs a session with a current screen; the prompt is pushed onto that screen's manager.
        ScreenManager screenManager = PoibaseCarAppService.session
                .currentScreen.getScreenManager();
        CarContext carCtx = PoibaseCarAppService.session.getCarContext();
        Objects.requireNonNull(carCtx);
        String title = PoibaseCarAppService.session.getCarContext().getString(R.string.route);
        String message = PoibaseCarAppService.session.getCarContext()
                .getString(R.string.loadLastRoute);
        CarIcon icon = CarIcon.APP_ICON;
        // Mode 2 gives localized No and Yes actions that set a Boolean result.
        MessageScreen messageScreen = new MessageScreen(carCtx, title, message, icon, 2);
        final OnScreenResultListener originalCallback = this.callback;
        screenManager.pushForResult(messageScreen, new OnScreenResultListener() {
            @Override
            public final void onScreenResult(Object result) {
                originalCallback.onScreenResult(result);
                // The result is null when the screen is left without an answer, for example
                // through the back header action, so it is checked before unboxing; the callback
                // receives every result first.
                if (result != null && (Boolean) result) {
                    de.calrenix.poibase.auto.NavigationHelper.startNavigation();
                }
            }
        });
    }
}
