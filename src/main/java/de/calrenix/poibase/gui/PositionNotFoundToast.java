/*
 * Runnable that shows a long Toast with the position-not-found string on the searchActivity of the
 * given SearchTask when run.
 */
package de.calrenix.poibase.gui;

import android.widget.Toast;

import de.calrenix.poibase.R;

/**
 * Zeigt ein Toast, dass die Position nicht gefunden wurde.
 */
public final class PositionNotFoundToast implements Runnable {

    /**
     * The activity is read only when run() executes, so the SearchTask's searchActivity must be
     * set by then.
     */
    public final SearchTask activityRef;

    public PositionNotFoundToast(SearchTask searchHelper) {
        this.activityRef = searchHelper;
    }

    @Override
    public void run() {
        Toast.makeText(
                activityRef.searchActivity,
                activityRef.searchActivity.getString(R.string.str_searchactivity_posnotfound),
                Toast.LENGTH_LONG).show();
    }
}
