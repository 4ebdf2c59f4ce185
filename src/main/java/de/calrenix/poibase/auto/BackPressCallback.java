/*
 * Handles a back press on the car host. It plays the click sound, then pops the top screen from
 * the screen manager of the current session.
 */
package de.calrenix.poibase.auto;

import androidx.activity.OnBackPressedCallback;
import androidx.car.app.CarContext;
import androidx.car.app.ScreenManager;

import java.util.Objects;

public final class BackPressCallback extends OnBackPressedCallback {

  @Override
  public void handleOnBackPressed() {
    NavigationHelper.playClickSound();
    CarContext context = PoibaseCarAppService.session.getCarContext();
    Objects.requireNonNull(context);
    ((ScreenManager) context.getCarService(ScreenManager.class)).pop();
  }

  public BackPressCallback() {
    // Passing true registers the callback as enabled, so it receives back presses as soon as it is
    // added to a dispatcher.
    super(true);
  }
}
