package app.ui2;

import android.app.Activity;
import android.widget.Toast;

import de.calrenix.poibase.R;

/**
 * Posted to the UI thread when a search task ends without results to open (no position, or
 * cancelled). Tells the user that nothing was found, unless the screen is already closing.
 */
public final class SearchDoneRunnable implements Runnable {
    public final Activity activity;
    public final SearchActivityBase searchActivity;

    public SearchDoneRunnable(Activity activity, SearchActivityBase searchActivity) {
        this.activity = activity;
        this.searchActivity = searchActivity;
    }

    @Override
    public final void run() {
        if (activity.isFinishing()) {
            return;
        }
        Toast.makeText(activity, searchActivity.getString(R.string.searchNoResults), Toast.LENGTH_LONG).show();
    }
}
