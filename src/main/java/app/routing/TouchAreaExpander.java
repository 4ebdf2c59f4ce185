/*
 * Run after the button has been laid out, for example by posting it to a view, because getHitRect
 * returns the bounds in the parent's coordinates only after layout. The view passed in should be
 * the button's parent, since a TouchDelegate interprets its rectangle in the coordinates of the
 * view that holds it.
 */
package app.routing;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;

/**
 * Enlarges the touch area of a button by 150 pixels on each side.
 */
public final class TouchAreaExpander implements Runnable {

    public final Button button;
    public final View view;

    public TouchAreaExpander(final Button button, final View view)
    {
        this.button = button;
        this.view = view;
    }

    @Override
    public void run()
    {
        final Rect delegateArea = new Rect();
        final Button delegate = button;
        delegate.getHitRect(delegateArea);
        // Example: a 100×40 hit rect at (10,10) becomes left -140, top -140, right 260, bottom
        // 200.
        delegateArea.top -= 150;
        delegateArea.left -= 150;
        delegateArea.bottom += 150;
        delegateArea.right += 150;
        final TouchDelegate expandedArea = new TouchDelegate(delegateArea, delegate);
        // A view holds a single touch delegate, so this replaces any delegate set on the view
        // earlier.
        view.setTouchDelegate(expandedArea);
    }
}
