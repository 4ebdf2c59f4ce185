/*
 * Click action for the button on RequestPermissionScreen. It opens the phone app's main activity
 * from that screen's car context.
 */
package de.calrenix.poibase.auto;

import android.content.Intent;

import androidx.car.app.model.OnClickListener;

import de.calrenix.poibase.gui.POIbaseMainActivity;

public final class OpenAppAction implements OnClickListener {

  public final RequestPermissionScreen screen;

  public OpenAppAction(RequestPermissionScreen screen) {
    this.screen = screen;
  }

  @Override
  public void onClick() {
    // FLAG_ACTIVITY_NEW_TASK is required because the car context is not an Activity, and Android
    // refuses to start an activity from such a context without it.
    screen.getCarContext().startActivity(new Intent(screen.getCarContext(), POIbaseMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

  }
}
