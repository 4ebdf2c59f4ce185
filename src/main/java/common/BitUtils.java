/*
 * A stateless static factory. fromInt builds a new interpolator on every call, so two callers
 * never share one instance.
 */
package common;

import android.view.animation.Interpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

/**
 * Interpolator factory: maps an interpolator code to an interpolator
 * (0 accelerate-decelerate, 1 accelerate, 2 anticipate, 3 anticipate-overshoot, 4 bounce,
 * 5 decelerate, 6 fast-out-linear-in, 7 fast-out-slow-in, 8 linear, 9 linear-out-slow-in,
 * 10 overshoot).
 */
public final class BitUtils {

    /**
     * Static use only; the class is never instantiated.
     */
    private BitUtils() {
    }

    /**
     * Codes outside 1 to 10 fall through to the default. For example 0, 11 and -1 all give an
     * accelerate-decelerate interpolator.
     */
    public static Interpolator fromInt(final int code) {
        switch (code) {
            case 1:
                return new AccelerateInterpolator();
            case 2:
                return new AnticipateInterpolator();
            case 3:
                return new AnticipateOvershootInterpolator();
            case 4:
                return new BounceInterpolator();
            case 5:
                return new DecelerateInterpolator();
            case 6:
                // Codes 6, 7 and 9 use the androidx interpolators; the other cases use the
                // platform's android.view.animation classes.
                return new FastOutLinearInInterpolator();
            case 7:
                return new FastOutSlowInInterpolator();
            case 8:
                return new LinearInterpolator();
            case 9:
                return new LinearOutSlowInInterpolator();
            case 10:
                return new OvershootInterpolator();
            // Covers code 0 and every unmapped value.
            default:
                return new AccelerateDecelerateInterpolator();
        }
    }
}
