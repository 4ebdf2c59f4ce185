package de.calrenix.poibase.gui;

import com.here.android.mpa.search.ResultListener;

/**
 * Result listener of one place lookup started by SearchActivity.searchPlace. The choice dialog,
 * its cancel listener and the runnables posted for that lookup reach the activity through it.
 */
public abstract class SearchTask implements ResultListener {
    public final SearchActivity searchActivity;

    public SearchTask(SearchActivity searchActivity) {
        this.searchActivity = searchActivity;
    }
}
