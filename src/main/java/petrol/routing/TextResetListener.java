/*
 * When the animation ends, resets the text color to -1, which as an ARGB int is opaque white.
 */
package petrol.routing;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.TextView;

public final class TextResetListener extends AnimatorListenerAdapter {
    public final TextView textView;

    public TextResetListener(TextView textView) {
        this.textView = textView;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        this.textView.setTextColor(-1);
    }
}
