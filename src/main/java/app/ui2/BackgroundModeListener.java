package app.ui2;

import app.routing.ConfirmDialog;

import de.calrenix.poibase.gui.SearchActivity;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;

/**
 * Answer to the "nothing found offline, search online?" question of the expert search. Yes
 * switches the POI source to online, saves it and runs the same search again; no leaves the
 * offline setting as it is.
 */
public final class BackgroundModeListener implements ConfirmDialog.ConfirmListener {
    public final SearchActivity activity;

    public BackgroundModeListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPositive(Boolean hideAgain) {
        OnlineOffline.getInstance().setOfflinePois(false, true);
        activity.startSearch2();
    }

    @Override
    public final void onNegative(Boolean hideAgain) {
        // The results stay empty and the offline setting is kept.
    }
}
