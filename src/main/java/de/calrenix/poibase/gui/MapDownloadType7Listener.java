/*
 * Confirm listener whose positive answer starts a MapDownloadType7Thread, which reads its parent
 * and activity from this listener. A negative answer does nothing.
 */
package de.calrenix.poibase.gui;

import app.routing.ConfirmDialog;

final class MapDownloadType7Listener implements ConfirmDialog.ConfirmListener {
    final OptionsItemClickListener2 parent;
    final BaseActivity activity;

    MapDownloadType7Listener(OptionsItemClickListener2 parent, BaseActivity activity) {
        this.parent = parent;
        this.activity = activity;
    }

    @Override
    public void onPositive(Boolean background) {
        new MapDownloadType7Thread(MapDownloadType7Listener.this).start();
    }

    @Override
    public void onNegative(Boolean clicked) {
        ;
    }
}
