/*
 * Handles the two answers of a confirmation dialog, reaching the options fragment's activity
 * through owner.parent. Confirming starts a background thread that sets the download-pending flag
 * and clears all offline data. That thread then sets categoriesTimestamp to a fixed value and
 * starts a category download. Last, it restarts the process through ProcessPhoenix.
 */
package de.calrenix.poibase.gui;

import app.routing.ConfirmDialog;
import app.poi.data.CategoryDatabase;
import app.poi.data.OfflinePoiManager;
import com.jakewharton.processphoenix.ProcessPhoenix;
import de.calrenix.poibase.services.AppSettings;

public final class RestartCallback implements ConfirmDialog.ConfirmListener {

    public final LanguageChangeListener owner;

    public RestartCallback(LanguageChangeListener languageChangeListener) {
        this.owner = languageChangeListener;
    }

    @Override
    public void onPositive(Boolean value) {

        // The steps run in order on this one thread, so triggerRebirth is reached only after
        // clearAllOfflineData and downloadCategories have returned.
        Thread cleanupThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Daten zurücksetzen und App neu starten
                AppSettings.downloadPendingProperty.setFlag(true, 2);

                OfflinePoiManager
                        .clearAllOfflineData(owner.parent.optionsFragment.getActivity());

                AppSettings.categoriesTimestamp = 345824513L;

                CategoryDatabase
                        .downloadCategories(owner.parent.optionsFragment.getActivity());

                System.runFinalization();
                ProcessPhoenix.triggerRebirth(owner.parent.optionsFragment
                        .getActivity());
            }
        });

        cleanupThread.start();
    }

    /**
     * Cancelling restores the language setting to the value the listener captured.
     */
    @Override
    public void onNegative(Boolean value) {
        AppSettings.abstractSecondBit134217728.setFlag(owner.previous, 2);
    }
}
