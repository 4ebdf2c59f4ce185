package de.calrenix.poibase.gui;

import android.location.Location;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.b_2;

import de.calrenix.poibase.R;
import de.calrenix.poibase.services.PoiwarnerService;

import app.routing.BackgroundModeDialog;
import app.routing.GeoUtils;

import java.util.ArrayList;

/**
 * Chooses how to confirm a deletion. Standing still asks for a typed cause; moving or having no
 * known position only asks yes or no.
 */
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
                    b_2.a_2 builder;
                    builder = new b_2.a_2(activity, R
                        .style.myDialog);
                    AlertController.b_2 params = builder.a;
                    params.m = input;

                    params.d =
                        params.a.getText(R.string.cause_for_deletion);
                    builder.c(android.R.string.ok);
                    builder.b();
                    b_2 dialog = builder.a();
                    dialog.setOnShowListener(new DialogShowListener
                        (this, dialog, input));
                    dialog.show();
                    // Returning keeps the yes/no dialog from opening as well.
                    return;
                }
            }
            // Reached when moving or when no position is known yet.
            BackgroundModeDialog dialog = new BackgroundModeDialog(activity,
                    activity.getString(R
                            .string.delete_mobile_cam_sure),
                    2);
            dialog.yesText = activity.getString(R.string.str_yes);
            dialog.listener = new DeleteConfirmListener(this);
            dialog.show();
    }

}
