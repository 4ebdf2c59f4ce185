package de.calrenix.poibase.auto;

import androidx.activity.OnBackPressedCallback;
import androidx.car.app.CarContext;
import androidx.car.app.ScreenManager;

import java.util.Objects;

public final class BackPressCallback extends OnBackPressedCallback {

  @Override
  public void a() {
    NavigationHelper.playClickSound();
    // Assumes a session exists; PoibaseCarAppService.session is read without a null check.
    CarContext context = PoibaseCarAppService.session.c;
    Objects.requireNonNull(context);
    ((ScreenManager) context.c.b(ScreenManager.class)).b();
  }

  public BackPressCallback() {
    // true makes the callback enabled from the start.
    super(true);
  }
}
