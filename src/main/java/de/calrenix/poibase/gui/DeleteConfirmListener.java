/*
 * Deletes the POI when the driving-time confirm dialog is answered yes. It finishes the report
 * screen, then runs a DeletePoiTask on a new thread with the POI id and a fixed reason string from
 * resources. A no answer does nothing.
 */
package de.calrenix.poibase.gui;

import de.calrenix.poibase.R;

import app.poi.data.DeletePoiTask;
import app.poi.data.PoiApiClient;
import app.routing.ConfirmDialog;

public final class DeleteConfirmListener implements ConfirmDialog
    .ConfirmListener {
    public final DeleteClickListener owner;

    @Override
    public final void onPositive(Boolean confirm) {
            owner.activity.finish();

            // delete poi task
            PoiApiClient foo = PoiApiClient.INSTANCE;
            ReportActivity uiActivity =
                owner.activity;
            String reason = uiActivity.getString
                (R.string.deletion_during_driving);

            int poiId =
                uiActivity.poi.poiId;
            new Thread(new DeletePoiTask
                (poiId, uiActivity, foo,
                    reason)
            ).start();
    }

    public DeleteConfirmListener(DeleteClickListener owner) {
        this.owner = owner;
    }

@Override
public final void onNegative(Boolean confirm) {
}

}
