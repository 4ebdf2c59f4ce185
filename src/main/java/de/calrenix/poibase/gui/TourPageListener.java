package de.calrenix.poibase.gui;

import androidx.viewpager.widget.ViewPager;

/**
 * Page change listener for the tour's {@link ViewPager} that ignores all events.
 */
public final class TourPageListener implements ViewPager.h_2 {
  /**
   * All callbacks do nothing, so a page change leaves the screen unchanged.
   */
  @Override
  public void a(float arg0, int arg1, int arg2) {

  }

  @Override
  public void b(int arg0) {

  }

  @Override
  public void c(int arg0) {

  }
}
