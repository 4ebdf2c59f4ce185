/*
 * Shows a layout with a circular reveal that grows from its center until it covers the whole view.
 */
package petrol.routing;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

public final class RevealRunnable implements Runnable {
    public final FrameLayout layout;

    public RevealRunnable(FrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        FrameLayout layout = this.layout;
        int centerX = layout.getWidth() / 2;
        int centerY = layout.getHeight() / 2;
        // Half the diagonal reaches every corner: a 200x100 layout gives center (100,50) and a
        // radius of about 111.8. Before layout, width and height are 0, so the radius is 0.
        float radius = (float) Math.hypot(centerX, centerY);
        Animator animator = ViewAnimationUtils.createCircularReveal(layout, centerX, centerY, 0.0F, radius);
        layout.setVisibility(View.VISIBLE);
        animator.start();
    }
}
