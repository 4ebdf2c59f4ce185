/*
 * Confirm listener whose positive answer starts a MapDownloadType3Thread, which reads its parent
 * and activity from this listener. A negative answer does nothing.
 */
package de.calrenix.poibase.gui;

import app.routing.ConfirmDialog;

final class MapDownloadType3Listener implements ConfirmDialog.ConfirmListener {
    final OptionsItemClickListener2 parent;
    final BaseActivity activity;

    MapDownloadType3Listener(OptionsItemClickListener2 parent, BaseActivity activity) {
        this.parent = parent;
        this.activity = activity;
    }

    @Override
    public void onPositive(Boolean background) {
        new MapDownloadType3Thread(MapDownloadType3Listener.this).start();
    }

    @Override
    public void onNegative(Boolean clicked) {
        ;
    }
}
