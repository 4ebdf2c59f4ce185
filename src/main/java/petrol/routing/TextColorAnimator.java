/*
 * Applies each animated value to the text view as its text color, so the animator must produce
 * Integer values.
 */
package petrol.routing;

import android.animation.ValueAnimator;
import android.widget.TextView;

public final class TextColorAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final TextView textView;

    public TextColorAnimator(TextView textView) {
        this.textView = textView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        int color = ((Integer) animator.getAnimatedValue()).intValue();
        this.textView.setTextColor(color);
    }
}
