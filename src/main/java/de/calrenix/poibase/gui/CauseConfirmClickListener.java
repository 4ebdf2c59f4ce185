/*
 * Handles the OK button of the deletion-cause dialog. A cause shorter than 8 characters only
 * raises an info dialog, and the cause dialog stays open. Otherwise it finishes the report screen,
 * starts a DeletePoiTask on a new thread with the POI id and the typed cause, and dismisses the
 * dialog. It reaches the input field, the dialog and the activity through the DialogShowListener
 * that installed it.
 */
package de.calrenix.poibase.gui;

import android.app.Activity;
import android.view.View;

import de.calrenix.poibase.R;

import app.poi.data.DeletePoiTask;
import app.poi.data.PoiApiClient;
import app.routing.AppUtils;

public final class CauseConfirmClickListener implements View.OnClickListener {
    /**
     * Holds the input field, the dialog and, through its owner, the ReportActivity whose POI is
     * deleted.
     */
    public final DialogShowListener dialogListener;

    public CauseConfirmClickListener(DialogShowListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public final void onClick(View view) {
        // Check if the length is less than 8 chars
        String cause = this.dialogListener.input.getText().toString();
        if (cause.length() < 8) {

            AppUtils.showInfoDialogOnMain(this.dialogListener.owner.activity
                .getString(R.string.deletion_cause_minimum) + " 8 "
                    + this.dialogListener.owner.activity.getString(R.string.deletion_cause_minimum_contain_characters));
        } else {
            // ui activity
            Activity uiActivity = this.dialogListener.owner.activity.getParent();
            if (uiActivity == null) {
                uiActivity = this.dialogListener.owner.activity;
            }
            // finish activity
            this.dialogListener.owner.activity.finish();

            // let delete POI in background
            PoiApiClient foo = PoiApiClient.INSTANCE;
            // The POI is only non-null in edit mode, and only edit mode shows the delete button
            // that leads here.
            int poiId =
                this.dialogListener.owner.activity.poi.poiId;
            new Thread(new DeletePoiTask
                (poiId, uiActivity, foo, cause)).start();
            // close window
            this.dialogListener.dialog.dismiss();
        }
    }
};
