package de.calrenix.poibase.gui;

import androidx.viewpager.widget.ViewPager;

/**
 * Every callback is empty.
 */
public class PageChangeListener implements ViewPager.h_2
{
  @Override
  public void c(int arg0)
  {
  }

  @Override
  public void a(float arg0, int arg1, int arg2)
  {
  }

  @Override
  public void b(int count)
  {
  }
}
