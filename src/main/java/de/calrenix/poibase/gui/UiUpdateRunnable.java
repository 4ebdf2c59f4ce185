/*
 * Runs on the UI thread with StatsLoader's results. On success it fills the six count views and,
 * if known, the community checkbox. On failure it hides progress and shows a dialog whose
 * FinishCallback closes the screen.
 */
package de.calrenix.poibase.gui;

import app.poi.data.PoiApiClient;
import app.routing.ConfirmDialog;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

final public class UiUpdateRunnable implements Runnable {
    public final StatsLoader statsLoader;
    public final PoiApiClient.Paging paging;
    public final Boolean enabled;

    public UiUpdateRunnable(StatsLoader statsLoader, PoiApiClient.Paging paging, Boolean enabled)
    {
        this.statsLoader = statsLoader;
        this.paging = paging;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        // A null paging means the revision load failed. Then the community state is ignored, even
        // if it was read.
        if (paging != null) {
            // Totals: pageOffset is confirmed, pageLimit is unconfirmed, sortOrder is denied.
            statsLoader.totalConfirmedView.setText(Integer.toString(paging.pageOffset));
            statsLoader.totalUnconfirmedView.setText(Integer.toString(paging.pageLimit));
            statsLoader.totalDeniedView.setText(Integer.toString(paging.sortOrder));
            // Current month: batchSize is confirmed, pageCount is unconfirmed, flags is denied.
            statsLoader.monthConfirmedView.setText(Integer.toString(paging.batchSize));
            statsLoader.monthUnconfirmedView.setText(Integer.toString(paging.pageCount));
            statsLoader.monthDeniedView.setText(Integer.toString(paging.flags));

            // A null state leaves the checkbox as it is instead of guessing a value.
            if (enabled != null) {
                statsLoader.communityBox.setChecked(enabled);
            }

            statsLoader.activity.showProgress(false);
        } else {
            statsLoader.activity.showProgress(false);

            ConfirmDialog dlg = new ConfirmDialog(
                    PoibaseApp.getInstance(),
                    statsLoader.activity.getString(R.string.web_loading_failed),
                    1);

            dlg.yesText = statsLoader.activity.getString(android.R.string.ok);
            // Either dialog button goes through FinishCallback, which finishes the
            // ChangesActivity.
            dlg.listener = new FinishCallback(UiUpdateRunnable.this);
            dlg.show();
        }
    }
}
