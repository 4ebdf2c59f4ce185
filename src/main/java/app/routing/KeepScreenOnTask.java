/*
 * Runnable that adds the keep-screen-on flag to an activity's window, so the display stays lit
 * while that window is shown; any exception from the window call is printed and swallowed.
 */
package app.routing;

import android.app.Activity;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

/**
 * Runnable, um den Screen aktiv zu halten
 */
public final class KeepScreenOnTask implements Runnable {

    @NonNull
    public final Activity activity;

    public KeepScreenOnTask(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
