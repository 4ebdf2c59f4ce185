/*
 * Runs on the UI thread after a successful engine init. It draws the crosshair bitmap into the
 * aimer view when the layout has one, then calls resetRoute so that any active route appears on
 * the now available map.
 */
package de.calrenix.poibase.gui;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import app.routing.AppUtils;

import de.calrenix.poibase.R;

/**
 * Runnable updating the map image after the map has been set up.
 */
public final class MapImageUpdater implements Runnable {
  public final EngineInitListener listener;

  public MapImageUpdater(final EngineInitListener creator) {
    listener = creator;
  }

  @Override
  public void run() {
    final SearchActivity activity = listener.activity;

    ImageView aimer = (ImageView) activity.findViewById(R.id.aimer);

    if (aimer != null) {
      aimer.setImageDrawable(new BitmapDrawable(activity.getResources(), AppUtils.createCrosshairBitmap()));
    }
    // Called even when no aimer view exists; map is already set by EngineInitListener, so the
    // active route can be drawn.
    this.listener.activity.resetRoute();
  }
}
