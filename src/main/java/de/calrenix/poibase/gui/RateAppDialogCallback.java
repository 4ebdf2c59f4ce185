/*
 * Answers the first rating prompt and then opens a second dialog. If the box is ticked, either
 * answer first records the same setting. A positive answer asks the user to rate the app in the
 * store, with an ask-later choice. A negative answer asks what could be improved and opens a
 * support page in a web view, falling back to a contact screen.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

import app.routing.AppUtils;
import app.routing.ConfirmDialog;

import prefs.PreferencesHelper;

public final class RateAppDialogCallback implements ConfirmDialog.ConfirmListener {

    public final POIbaseMainActivity activity;

    public RateAppDialogCallback(POIbaseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPositive(Boolean checked) {
        // A ticked box makes the same setFlag(false, 2) call that accepting the store rating
        // makes.
        if (checked) {
            AppSettings.abstractBit1024.setFlag(false, 2);
        }
        boolean dialogShown = PoibaseApp.dialogShown;
        ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.str_poibasemainactivity_rateapp),
                2);
        dialog.noText = activity.getString(R.string.str_poibasemainactivity_asklater);
        ConfirmDialog.ConfirmListener nested = new ConfirmDialog.ConfirmListener() {
            @Override
            public final void onPositive(Boolean nestedChecked) {
                AppSettings.abstractBit1024.setFlag(false, 2);
                // Review status 1 is kept both in memory and in preferences under
                // key_review_status.
                AppSettings.reviewStatus = 1;
                PreferencesHelper.getPreferences(activity).edit().putInt("key_review_status", AppSettings.reviewStatus).apply();
                PoibaseApp.dialogShown = true;
                AppUtils.openStorePage(activity);
            }

            @Override
            public final void onNegative(Boolean nestedChecked) {
            }
        };
        dialog.listener = nested;
        dialog.show();
    }

    @Override
    public final void onNegative(Boolean checked) {
        if (checked) {
            AppSettings.abstractBit1024.setFlag(false, 2);
        }
        ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.what_can_we_improve),
                2);
        dialog.noText = activity.getString(R.string.str_no);
        ConfirmDialog.ConfirmListener nested = new ConfirmDialog.ConfirmListener() {
            @Override
            public final void onPositive(Boolean ok) {
                boolean dialogShown = PoibaseApp.dialogShown;
                // If the web view cannot be launched, the contact activity is opened instead.
                if (!WebViewPoibase.launch(activity, "https://web.app-vendor.example/home/support/",
                        activity.getString(R.string.contact_title), R.layout.contact_activity)) {
                    Intent intent = new Intent(activity, ContactActivity.class);
                    activity.startActivity(intent);
                }
            }

            @Override
            public final void onNegative(Boolean declined) {
                boolean dialogShown = PoibaseApp.dialogShown;
            }
        };
        dialog.listener = nested;
        dialog.show();
    }
}
