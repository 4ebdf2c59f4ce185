package de.calrenix.poibase.gui;

import app.routing.BackgroundModeDialog;
import app.poi.data.CategoryDatabase;
import app.poi.data.OfflinePoiManager;
import com.jakewharton.processphoenix.ProcessPhoenix;
import de.calrenix.poibase.gui.SettingsFragment.PreferenceListener.LanguageChangeListener;
import de.calrenix.poibase.services.AppSettings;

public final class RestartCallback implements BackgroundModeDialog.Listener<Boolean> {

    public final LanguageChangeListener owner;

    public RestartCallback(LanguageChangeListener languageChangeListener) {
        this.owner = languageChangeListener;
    }

    @Override
    public void onConfirm(Boolean value) {

        // The reset runs on its own thread, so the dialog callback returns at once.
        Thread cleanupThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Daten zurücksetzen und App neu starten
                AppSettings.downloadPendingProperty.set(true, 2);

                OfflinePoiManager
                        .clearAllOfflineData(owner.outer.fragment.getActivity());

                AppSettings.categoriesTimestamp = 345824513L;

                CategoryDatabase
                        .downloadCategories(owner.outer.fragment.getActivity());

                System.runFinalization();
                ProcessPhoenix.b(owner.outer.fragment
                        .getActivity());
            }
        });

        cleanupThread.start();
    }

    /**
     * Cancelling restores the unit setting to the value the listener captured.
     */
    @Override
    public void onCancel(Boolean value) {
        AppSettings.useImperialUnitProperty.set(owner.capturedValue, 2);
    }
}
