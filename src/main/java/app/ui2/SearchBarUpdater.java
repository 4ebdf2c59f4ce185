package app.ui2;

import android.app.Activity;

import de.calrenix.poibase.gui.SearchActivity;

/**
 * Posted to the UI thread to bring the search bar up to date: the toggle buttons of the search
 * activity (set center, favourites only) are bound again to the current state.
 */
public final class SearchBarUpdater implements Runnable {
    public final Activity host;
    public final SearchActivity activity;

    public SearchBarUpdater(Activity host, SearchActivity activity) {
        this.host = host;
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.bindToggleButtons(host);
    }
}
