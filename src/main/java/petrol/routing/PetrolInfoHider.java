package petrol.routing;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.calrenix.poibase.R;

/**
 * Collapses the panel with a circular clip from its centre. The starting radius is half the
 * diagonal, so it covers the whole view: 600x400 gives 300/200, about 360.6.
 */
public final class PetrolInfoHider implements Runnable {
    private final FrameLayout f;

    public PetrolInfoHider(FrameLayout f) {
        this.f = f;
    }

    @Override
    public void run() {
        // get the center for the clipping circle
        int cx = f.getWidth() / 2;
        int cy = f.getHeight() / 2;

        // get the initial radius for the clipping circle
        float initialRadius = (float) Math.hypot(cx, cy);

        // create the animation (the final radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(f, cx, cy, initialRadius, 0F);

        // make the view invisible when the animation is done
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Only hides if the tag is still GONE. If a reveal reset the tag meanwhile, the
                // view stays. Clearing the price keeps the next onLoadStart from blinking against
                // a stale value.
                if ((int) f.getTag() == View.GONE) {
                    f.setVisibility(View.GONE);
                    f.setTag(View.GONE);

                    ((TextView) f.findViewById(R.id.petrol_price_destination)).setText("");
                }
            }
        });

        // start the animation
        anim.start();
    }
}
