/*
 * Handles the delete button of the report screen in edit mode. If the last location known to
 * PoiwarnerService shows the device standing still, it opens a dialog that asks for a deletion
 * cause; DialogShowListener wires that dialog's OK button after it is shown. In every other case,
 * including when no location is known, it opens a ConfirmDialog, and DeleteConfirmListener handles
 * a yes answer.
 */
package de.calrenix.poibase.gui;

import android.location.Location;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import de.calrenix.poibase.R;
import de.calrenix.poibase.services.PoiwarnerService;

import app.routing.ConfirmDialog;
import app.routing.GeoUtils;

import java.util.ArrayList;

public final class DeleteClickListener implements View.OnClickListener {

    public final ReportActivity activity;

    public DeleteClickListener(ReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

            if (PoiwarnerService.lastLocation != null) {
                // get speed from loc
                int speed = (int) (Math.round(GeoUtils.msToKmh(PoiwarnerService.lastLocation.getSpeed()) / 10.) * 10);

                ArrayList<Location> filteredRecentLocations = ReportActivity.recentLocations;
                // standing still: ask for a cause before deleting
                if (speed < 5) {
                    EditText input = new EditText(activity);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(activity, R
                        .style.myDialog);
                    builder.setView(input);

                    builder.setTitle(
                        builder.getContext().getText(R.string.cause_for_deletion));
                    // Both buttons start with null listeners. The positive one is replaced once
                    // the dialog is shown, so a cause that is too short does not close the dialog.
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setNegativeButton(android.R.string.cancel, null);
                    AlertDialog dialog = builder.create();
                    dialog.setOnShowListener(new DialogShowListener
                        (this, dialog, input));
                    dialog.show();
                    // Returning here keeps the driving-time confirm dialog from opening as well.
                    return;
                }
            }
            ConfirmDialog dialog = new ConfirmDialog(activity,
                    activity.getString(R.string.delete_mobile_cam_sure),
                    2);
            dialog.yesText = activity.getString(R.string.str_yes);
            dialog.listener = new DeleteConfirmListener(this);
            dialog.show();
    }

}
