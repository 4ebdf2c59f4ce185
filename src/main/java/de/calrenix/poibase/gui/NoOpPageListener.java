package de.calrenix.poibase.gui;

import androidx.viewpager.widget.ViewPager;

/**
 * Listener whose callbacks all do nothing; ReviewDetails installs it on its page indicator.
 */
public final class NoOpPageListener implements ViewPager.h_2 {
    @Override
    public void a(float positionOffset, int positionOffsetPixels, int position) {
    }

    @Override
    public void c(int position) {
    }

    @Override
    public void b(int state) {
    }
}
