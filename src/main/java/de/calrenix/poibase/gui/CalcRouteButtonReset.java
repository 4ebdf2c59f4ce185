/*
 * Runnable that puts the route calculation button back to its idle state; SearchResultAdapter
 * posts it to the UI thread once it has started route calculations.
 */
package de.calrenix.poibase.gui;

import android.graphics.drawable.AnimationDrawable;
import android.widget.Button;

import de.calrenix.poibase.R;

public final class CalcRouteButtonReset implements Runnable {
    public final Button button;

    public CalcRouteButtonReset(final Button button) {
        this.button = button;
    }

    @Override
    public void run() {
        AnimationDrawable animation;
        // Any running background animation is stopped before the background is replaced and the
        // button is enabled again.
        if (button.getBackground() instanceof AnimationDrawable) {
            animation = (AnimationDrawable) button.getBackground();
        } else {
            animation = null;
        }
        if (animation != null) {
            animation.stop();
        }
        button.setBackgroundResource(R.drawable.btn_calc_route);
        button.setEnabled(true);
    }
}
