/*
 * Wraps a view's context in the theme named by the materialThemeOverlay attribute, found in the
 * given attribute set or default style. If no overlay is set, or the context is already a
 * ContextThemeWrapper using that overlay, the original context is returned. Otherwise, any theme
 * set on the view itself is applied again over the overlay so that it keeps precedence.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.R;
import androidx.appcompat.view.ContextThemeWrapper;

public final class ThemeOverlayHelper {
    public static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    public static final int[] overlayAttrs = {de.calrenix.poibase.R.attr.materialThemeOverlay};

    public static Context wrapWithOverlay(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, overlayAttrs, defStyleAttr, defStyleRes);
        // A result of 0 means no overlay resource was found.
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        // The context may already be wrapped with this very overlay
        boolean alreadyWrapped = context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == resourceId;
        if (resourceId != 0 && !alreadyWrapped) {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(context, resourceId);
            // Reads from the original context and attribute set, taking android:theme first and
            // the AppCompat theme attribute second, in the order of themeAttrs.
            obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, themeAttrs);
            resourceId = obtainStyledAttributes.getResourceId(0, 0);
            int resourceId2 = obtainStyledAttributes.getResourceId(1, 0);
            obtainStyledAttributes.recycle();
            // Fall back to the second theme attribute when the platform one is unset
            if (resourceId == 0) {
                resourceId = resourceId2;
            }
            if (resourceId != 0) {
                // Passing force = true lets the view's own theme values override those of the
                // overlay.
                wrapper.getTheme().applyStyle(resourceId, true);
            }
            return wrapper;
        }
        return context;
    }
}
