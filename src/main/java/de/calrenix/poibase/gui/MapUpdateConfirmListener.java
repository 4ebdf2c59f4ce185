package de.calrenix.poibase.gui;

import app.routing.BackgroundModeDialog;

/**
 * Starts MapUpdateThread when the user confirms. The background flag is not read, and dismissing
 * does nothing.
 */
final class MapUpdateConfirmListener implements BackgroundModeDialog.ConfirmListener {
    final OptionsItemClickListener2 parent;
    final BaseActivity activity;

    MapUpdateConfirmListener(OptionsItemClickListener2 parent, BaseActivity activity) {
        this.parent = parent;
        this.activity = activity;
    }

    @Override
    public void onConfirmed(Boolean background) {
        final MapUpdateThread thr = new MapUpdateThread(this);
        thr.start();
    }

    @Override
    public void onDismissed(Boolean clicked) {
        ;
    }
}
