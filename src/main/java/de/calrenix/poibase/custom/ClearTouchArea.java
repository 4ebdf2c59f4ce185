/*
 * Runnable that replaces the parent's touch delegate with one whose area is an empty Rect. Because
 * an empty rectangle contains no point, touches around the button are no longer forwarded to it.
 */
package de.calrenix.poibase.custom;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;

public final class ClearTouchArea implements Runnable {

    public final View parent;
    public final Button button;

    public ClearTouchArea(View parent, Button back_btn) {
        this.parent = parent;
        button = back_btn;
    }

    @Override
    public final void run() {
        Rect delegateArea = new Rect();
        TouchDelegate touchDelegate = new TouchDelegate(delegateArea, button);
        parent.setTouchDelegate(touchDelegate);
    }
}
