/*
 * Runnable that enlarges the button's tappable area by setting a TouchDelegate on the parent, so
 * touches near the button also reach it.
 */
package de.calrenix.poibase.custom;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;

public final class ExpandTouchArea implements Runnable {

    public final Button button;
    public final View parent;

    public ExpandTouchArea(View parent, Button back_btn) {
        button = back_btn;
        this.parent = parent;
    }

    @Override
    public final void run() {
        Rect delegateArea = new Rect();
        // The hit rect is in the parent's coordinates, which is why the delegate is installed on
        // the parent.
        button.getHitRect(delegateArea);
        // Grows the rect by 150 raw pixels on every side. For example, a 100×100 button at the
        // origin gets a delegate area from (-150,-150) to (250,250).
        delegateArea.top -= 150;
        delegateArea.left -= 150;
        delegateArea.bottom += 150;
        delegateArea.right += 150;
        TouchDelegate touchDelegate = new TouchDelegate(delegateArea, button);
        parent.setTouchDelegate(touchDelegate);
    }
}
