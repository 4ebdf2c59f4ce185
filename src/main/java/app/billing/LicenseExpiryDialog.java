/*
 * Shows a license-expired confirm dialog with wording that depends on whether the app is the
 * offline version. The positive button leads either to the store listing or to PremiumActivity,
 * and both buttons save the dialog's checkbox value into a settings flag. BillingManager.licensed
 * is set to true each time this runs, before the dialog is built.
 */
package app.billing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.routing.AppUtils;
import app.routing.ConfirmDialog;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.PremiumActivity;
import de.calrenix.poibase.services.AppSettings;

public final class LicenseExpiryDialog implements Runnable {
    public final Context context;

    public LicenseExpiryDialog(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        String title;
        String positiveLabel;
        int mode;
        final Context context = this.context;
        BillingManager.licensed = true;
        if (AppUtils.isOfflineVersion()) {
            title = PoibaseApp.getInstance().getString(R.string.productExpired);
            positiveLabel = PoibaseApp.getInstance().getString(R.string.toReplaceApp);
            mode = 1;
        } else {
            title = PoibaseApp.getInstance().getString(R.string.licenseExpiredMsg);
            positiveLabel = PoibaseApp.getInstance().getString(R.string.toReactivation);
            mode = 2;
        }
        // The dialog is built on the application instance, while the buttons start activities with
        // the context given to the constructor.
        ConfirmDialog dialog = new ConfirmDialog(PoibaseApp.getInstance(), title, mode);
        dialog.yesText = positiveLabel;
        dialog.noText = PoibaseApp.getInstance().getString(R.string.str_close);
        // The checkbox state reaches both listener methods as their Boolean argument.
        dialog.showCheckbox = true;
        dialog.listener = new ConfirmDialog.ConfirmListener() {
            @Override
            public final void onPositive(Boolean bool) {
                if (AppUtils.isOfflineVersion()) {
                    // Set before leaving the app for the store listing.
                    PoibaseApp.dialogShown = true;
                    String str;
                    // Reached only after isOfflineVersion() returned true just above, so unless
                    // that result changes here the first test fails and the camping package id is
                    // used.
                    if (!AppUtils.isOfflineVersion() && !AppUtils.isCampingVersion()) {
                        str = "de.calrenix.poibase";
                    } else {
                        str = "camping.poibase.de";
                    }
                    // open the store listing, falling back to the web page without a store app
                    try {
                        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + str)));
                    } catch (ActivityNotFoundException ignored) {
                        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + str)));
                    }
                } else {
                    // In the non-offline version the positive button opens the in-app premium
                    // screen instead of the store.
                    context.startActivity(new Intent(context, (Class<?>) PremiumActivity.class));
                }
                // Both buttons store the dialog's checkbox in the flag that hasValidLicense checks
                // before showing this dialog again.
                AppSettings.abstractThirdBit262144.setFlag(bool, 2);
            }

            @Override
            public final void onNegative(Boolean bool) {
                AppSettings.abstractThirdBit262144.setFlag(bool, 2);
            }
        };
        dialog.show();
    }
}
