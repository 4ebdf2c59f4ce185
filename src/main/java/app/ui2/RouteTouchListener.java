/*
 * Drag handler for RouteActivity that turns the finger position into a panel size through
 * setPanelFraction, measured along the screen width in landscape and along the height in portrait.
 */
package app.ui2;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import de.calrenix.poibase.gui.RouteActivity;

public final class RouteTouchListener implements View.OnTouchListener{
    public final RouteActivity activity;

    public RouteTouchListener(RouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // the touch-down values are read but not used
            SystemClock.elapsedRealtime();
            event.getX();
            event.getY();
            activity.getWindowManager().getDefaultDisplay().getRotation();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
                // Touches within 100 px of either screen edge are ignored. The fraction is the
                // share beyond the finger: with a height of 2000 px, rawY 500 gives 1 - 0.25 =
                // 0.75.
                if (event.getRawX() > 100 && event.getRawX() < activity.getResources().getDisplayMetrics().widthPixels - 100)
                    activity.setPanelFraction(1.0f - event.getRawX() / activity.getResources().getDisplayMetrics().widthPixels);
            } else {
                if (event.getRawY() > 100 && event.getRawY() < activity.getResources().getDisplayMetrics().heightPixels - 100)
                    activity.setPanelFraction(1.0f - event.getRawY() / activity.getResources().getDisplayMetrics().heightPixels);
            }
        }
        // Every event is consumed, whatever its action.
        return true;
    }

}
