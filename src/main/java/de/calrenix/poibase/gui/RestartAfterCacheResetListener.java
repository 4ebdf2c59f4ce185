package de.calrenix.poibase.gui;

import app.routing.BackgroundModeDialog;

import com.jakewharton.processphoenix.ProcessPhoenix;

/**
 * Confirming the info dialog restarts the app process after the cache folder change.
 */
final class RestartAfterCacheResetListener implements BackgroundModeDialog.ConfirmListener {
    final CacheResetResultListener resultListener;

    RestartAfterCacheResetListener(CacheResetResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onDismissed(Boolean clicked) {
        ;
    }

    @Override
    public void onConfirmed(Boolean clicked) {
        // invoke restart
        System.runFinalization();
        ProcessPhoenix.b(this.resultListener.confirm.folderChoice.parent.fragment.getActivity());
    }
}
