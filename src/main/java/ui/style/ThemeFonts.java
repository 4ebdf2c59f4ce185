package ui.style;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;

/**
 * Shared typefaces and theme helpers.
 */
public final class ThemeFonts {
    /**
     * Light sans-serif font.
     */
    public static final Typeface light = Typeface.create("sans-serif-light", Typeface.NORMAL);

    static {
        Typeface.create(light, Typeface.BOLD);
    }

    /**
     * Thin sans-serif font in bold style.
     */
    public static final Typeface thin = Typeface.create("sans-serif-thin", Typeface.BOLD);

    /**
     * Reads the accent color from the current theme.
     * @param context theme context (activity or app context).
     * @return accent color value.
     */
    public static int getAccentColor(final Context context) {
        // The TypedArray must be recycled after reading.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.colorAccent });
        // This is a color value, not a resource id. It is 0 when the theme has no colorAccent.
        int resId = a.getColor(0, 0);
        a.recycle();
        return resId;
    }
}
