/*
 * Base for the info circle overlays: subclasses supply a layout id, and inflateInfoCircle either
 * finds the circle already placed in the activity by its old id or inflates a new one, gives it a
 * generated id and appends it to the circleAreaRouteInfos container. Callers keep the returned
 * view's id and pass it back on the next call to reuse the same view.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.routing.AppUtils;

import de.calrenix.poibase.R;

public abstract class InfoCircleOverlay {

    public abstract int getLayoutId();

    /**
     * Returns null when the context is not an Activity; passing -1 as oldViewId always creates a
     * new view.
     */
    public final View inflateInfoCircle(final Context context, final int oldViewId) {
        View result;
        if (context instanceof Activity) {
            int viewId = oldViewId;
            result = (oldViewId != -1) ? ((Activity) context).findViewById(oldViewId) : null;
            // An id whose view is no longer in the hierarchy is treated the same as -1.
            if (result == null) {
                viewId = -1;
            }
            if (viewId == -1 && context instanceof Activity) {
                final int newViewId = View.generateViewId();
                final Context aContext = context.getApplicationContext();
                final LayoutInflater inflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                result = inflater.inflate(getLayoutId(), null);
                result.setId(newViewId);
                final int scaledPixelsLeft = AppUtils.dpToPx(context, 15);
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // 15 dp left and top margins, converted to pixels for the screen density.
                params.setMargins(scaledPixelsLeft, scaledPixelsLeft, 0, 0);

                final LinearLayout linearLayout = ((Activity)context).findViewById(R.id.circleAreaRouteInfos);
                if (linearLayout != null) {
                    // The index argument is MATCH_PARENT, which equals -1 and makes addView append
                    // at the end. Without the container the view stays detached, so the next
                    // lookup by its id fails and another circle is inflated.
                    linearLayout.addView(result, ViewGroup.LayoutParams.MATCH_PARENT, params);
                }
            }
            return result;
        }
        return null;
    }
}
