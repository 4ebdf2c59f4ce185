package app.routing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.calrenix.poibase.app.PoibaseApp;

/**
 * Listener of the "product expired" dialog: confirming opens the store listing of the app that
 * replaces this build (the store app, or its web page when no store app is installed).
 * Cancelling does nothing.
 */
public final class RadioMapApiBase implements ConfirmDialog.ConfirmListener {
    public final Context context;

    public RadioMapApiBase(final Context context) {
        this.context = context;
    }

    @Override
    public void onPositive(final Boolean okClicked) {
        PoibaseApp.dialogShown = true;
        String packageName = AppUtils.isOfflineVersion() ? "com.example.campingapp" : "com.example.mainapp";
        try {
            context.startActivity(storeIntent("market://details?id=" + packageName));
        } catch (ActivityNotFoundException exception) {
            context.startActivity(storeIntent("https://play.google.com/store/apps/details?id=" + packageName));
        }
    }

    @Override
    public void onNegative(final Boolean cancelClicked) {
    }

    private Intent storeIntent(final String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
