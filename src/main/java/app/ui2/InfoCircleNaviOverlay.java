/*
 * Shows and hides a navigation info circle in the host activity, reusing one inflated view whose
 * id is kept in shownViewId. Both show and hide may be called from any thread: off the main thread
 * each reposts itself to the main looper and returns, so all view work runs on the UI thread. hide
 * only sets the view GONE and keeps the id, so the next show finds and refills the same view
 * instead of inflating another.
 */
package app.ui2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import de.calrenix.poibase.R;

public final class InfoCircleNaviOverlay extends InfoCircleOverlay {

    /**
     * view id to allow setting visibility from non-ui threads
     */
    public int shownViewId = -1;

    @Override
    public final int getLayoutId() {
        return R.layout.info_circle_navi;
    }

    /**
     * Does nothing until show has run at least once and stored an id.
     */
    public final void hide(final Activity activity) {
        if (shownViewId != -1) {
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                final Looper looper = Looper.getMainLooper();
                final Handler handler = new Handler(looper);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hide(activity);
                    }
                });
                return;
            }
            // The field is read once into a local so the check and the lookup below use the same
            // value.
            final int localViewId = shownViewId;
            if (activity instanceof Activity) {
                if (localViewId != -1) {
                    final View view = activity.findViewById(localViewId);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public final void show(final Activity activity, final String firstRow, final String secondRow, final int iconResId, final String centerInfoText) {
        // run making visible on ui main thread
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            final Looper looper = Looper.getMainLooper();
            final Handler handler = new Handler(looper);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    show(activity, firstRow, secondRow, iconResId, centerInfoText);
                }
            });
            return;
        }
        final View view = this.inflateInfoCircle(activity, shownViewId);
        // The listener is attached only when a new view was inflated: the first show passes -1,
        // gets a fresh id such as 12, and 12 != -1 adds it; later shows find view 12 again and
        // skip this step.
        if (shownViewId != view.getId()) {
            view.setOnClickListener(new ResetPoiwarnerClickListener());
        }
        shownViewId = view.getId();
        final TextView distance = (TextView) view.findViewById(R.id.infoText);
        // Both rows are parsed as HTML, so callers may pass markup such as line breaks or bold
        // text.
        distance.setText(Html.fromHtml(firstRow));
        final TextView distanceUnit = (TextView) view.findViewById(R.id.infoTextUnit);
        distanceUnit.setText(Html.fromHtml(secondRow));
        final AppCompatImageView arrow = (AppCompatImageView) view.findViewById(R.id.arrowIcon);
        arrow.setImageResource(iconResId);
        final TextView centerInfo = (TextView) view.findViewById(R.id.centerInfoTxt);
        // Null or empty center text clears the field, so text from an earlier show does not
        // linger.
        if (centerInfoText != null && centerInfoText.length() > 0) {
            centerInfo.setText(Html.fromHtml(centerInfoText));
        } else {
            centerInfo.setText("");
        }
        view.setVisibility(View.VISIBLE);
    }

}
