/*
 * Click handler that asks in a confirm dialog whether to switch apps and, on yes, opens the store
 * page of a package chosen by app variant. It tries a market: URI first and falls back to the Play
 * Store web URL when no activity can handle it.
 */
package de.calrenix.poibase.gui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import app.routing.AppUtils;
import app.routing.ConfirmDialog;

public final class StoreLinkClickListener implements View.OnClickListener {
    public final PremiumFragment fragment;

    public StoreLinkClickListener(PremiumFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        final String dialogtext = PoibaseApp.getInstance().getString(R.string.proPlusProductExpired);
        String yesText = PoibaseApp.getInstance().getString(R.string.toReplaceApp);

        // The dialog is built with the application context and mode 1, with its yes button
        // relabeled to the replace-app text.
        ConfirmDialog dialog = new ConfirmDialog(PoibaseApp.getInstance(), dialogtext, 1);
        dialog.yesText = yesText;
        dialog.listener = new ConfirmDialog.ConfirmListener() {

            @Override
            public final void onPositive(final Boolean dontShowAgain) {
                // dialogShown is set before any store activity is started.
                PoibaseApp.dialogShown = true;
                String packageName;
                // Offline or camping builds open the outdoor package; every other build opens the
                // base package.
                if (AppUtils.isOfflineVersion() || AppUtils.isCampingVersion()) {
                    packageName = "com.example.app.outdoor";
                } else {
                    packageName = "com.example.app";
                }
                try {
                    StoreLinkClickListener.this.fragment.getActivity().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
                } catch (final ActivityNotFoundException e) {
                    StoreLinkClickListener.this.fragment.getActivity().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }

            }

            // Declining closes the dialog without any further action.
            @Override
            public final void onNegative(Boolean dontShowAgain) {
            }
        };
        dialog.show();
    }
}
