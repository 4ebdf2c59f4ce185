/*
 * Implements the ViewPager page change callbacks with empty bodies, so registering it reacts to no
 * selection, scroll or state event.
 */
package de.calrenix.poibase.gui;

import androidx.viewpager.widget.ViewPager;

public class PageChangeListener implements ViewPager.OnPageChangeListener
{
  @Override
  public void onPageSelected(int arg0)
  {
  }

  @Override
  public void onPageScrolled(int arg2, float arg0, int arg1)
  {
  }

  @Override
  public void onPageScrollStateChanged(int count)
  {
  }
}
