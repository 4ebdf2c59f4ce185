/*
 * Behaves like CancelDownloadListener: a positive answer cancels the current operation of the
 * static OptionsFragment2.mapLoader and then reports progress 101, while a negative answer is
 * ignored.
 */
package de.calrenix.poibase.gui;

import app.routing.ConfirmDialog;

final class CancelOperationListener implements ConfirmDialog.ConfirmListener {
    private final OptionsItemClickListener2 parent;

    CancelOperationListener(OptionsItemClickListener2 parent) {
        this.parent = parent;
    }

    @Override
    public void onPositive(Boolean background) {
        OptionsFragment2.mapLoader.mapLoader.cancelCurrentOperation();
        parent.fragment.onProgress(101);
    }

    @Override
    public void onNegative(Boolean clicked) {
        ;
    }
}
