/*
 * Passes a screen result to RouteSelectionScreen.startNavigation, together with the car context of
 * the navigation screen that registered this callback, such as the search result list pushed by
 * MapControlAction kind 3.
 */
package de.calrenix.poibase.auto.screens;

import androidx.car.app.CarContext;
import androidx.car.app.OnScreenResultListener;

public final class NavigationResultCallback implements OnScreenResultListener {
    public final NavigationScreen screen;

    public NavigationResultCallback(NavigationScreen screen) {
        this.screen = screen;
    }

    @Override public final void onScreenResult(Object result) {
        CarContext carContext = screen.getCarContext();
        RouteSelectionScreen.startNavigation(carContext, result);
    }
}
