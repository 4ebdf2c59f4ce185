/*
 * Page-change listener that ignores every scroll, selection and state callback; the review
 * indicator uses it where page changes need no reaction.
 */
package de.calrenix.poibase.gui;

import androidx.viewpager.widget.ViewPager;

public final class NoOpPageListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
