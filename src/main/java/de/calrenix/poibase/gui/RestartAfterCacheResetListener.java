/*
 * Answers the restart prompt shown after a cache folder switch. A positive answer runs pending
 * finalizers, then restarts the app process with ProcessPhoenix, using the activity reached
 * through the result listener's confirm chain. A negative answer leaves the process running.
 */
package de.calrenix.poibase.gui;

import app.routing.ConfirmDialog;

import com.jakewharton.processphoenix.ProcessPhoenix;

final class RestartAfterCacheResetListener implements ConfirmDialog.ConfirmListener {
    final CacheResetResultListener resultListener;

    RestartAfterCacheResetListener(CacheResetResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onNegative(Boolean clicked) {
        ;
    }

    @Override
    public void onPositive(Boolean clicked) {
        // invoke restart
        System.runFinalization();
        ProcessPhoenix.triggerRebirth(this.resultListener.confirm.folderChoice.parent.fragment.getActivity());
    }
}
