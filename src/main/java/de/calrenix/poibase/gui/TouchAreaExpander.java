/*
 * Enlarges a button's touch area by 150 px on every side and installs it on the parent; it runs
 * posted, after layout.
 */
package de.calrenix.poibase.gui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;

public final class TouchAreaExpander implements Runnable {
    public final Button button;
    public final View parent;

    public TouchAreaExpander(Button button, View parent) {
        this.button = button;
        this.parent = parent;
    }

    @Override
    public void run() {
        /* increase the touch area */
        Rect hintRect = new Rect();
        button.getHitRect(hintRect);

        /* factor of how much the touch area is inflated */
        final int fl = 150;
        // Example: a 100 by 50 hit rect becomes 400 by 350.
        hintRect.top -= fl;
        hintRect.left -= fl;
        hintRect.bottom += fl;
        hintRect.right += fl;

        TouchDelegate hitArea = new TouchDelegate(hintRect, button);
        parent.setTouchDelegate(hitArea);
    }
}
