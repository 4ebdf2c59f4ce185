package de.calrenix.poibase.gui;

import androidx.viewpager.widget.ViewPager;

/**
 * Page change listener for the tour's {@link ViewPager} that ignores all events.
 */
public final class TourPageListener implements ViewPager.OnPageChangeListener {
  /**
   * All callbacks do nothing, so a page change leaves the screen unchanged.
   */
  @Override
  public void onPageScrolled(int arg2, float arg0, int arg1) {

  }

  @Override
  public void onPageScrollStateChanged(int arg0) {

  }

  @Override
  public void onPageSelected(int arg0) {

  }
}
