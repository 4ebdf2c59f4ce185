/*
 * A positive answer starts a MapUpdateThread, which takes its activity and parent from this
 * listener, so the work runs off the dialog's thread. A negative answer does nothing.
 */
package de.calrenix.poibase.gui;

import app.routing.ConfirmDialog;

final class MapUpdateConfirmListener implements ConfirmDialog.ConfirmListener {
    final OptionsItemClickListener2 parent;
    final BaseActivity activity;

    MapUpdateConfirmListener(OptionsItemClickListener2 parent, BaseActivity activity) {
        this.parent = parent;
        this.activity = activity;
    }

    @Override
    public void onPositive(Boolean background) {
        final MapUpdateThread thr = new MapUpdateThread(this);
        thr.start();
    }

    @Override
    public void onNegative(Boolean clicked) {
        ;
    }
}
