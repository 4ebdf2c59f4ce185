/*
 * Handles the answer to a battery-optimization prompt. A yes opens the system request to exempt
 * the package, reusing the intent supplied at construction. A no switches background monitoring
 * and autostart off and saves both settings. Either answer clears BaseActivity's
 * pending-permission flag.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.services.AppSettings;

import app.routing.ConfirmDialog;

public final class BatteryOptimizationCallback implements ConfirmDialog.ConfirmListener {
    public final Context context;
    public final Intent batteryIntent;
    public final String packageName;

	public BatteryOptimizationCallback(Intent batteryIntent, String packageName, BaseActivity activity) {
        this.batteryIntent = batteryIntent;
        this.packageName = packageName;
        this.context = activity;
	}
	
	@Override
	public void onPositive(Boolean confirm) {
		Intent batteryIntent = this.batteryIntent;
		batteryIntent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
		// The data URI is "package:" followed by the stored package name, which tells the request
		// which app it concerns.
		batteryIntent.setData(Uri.parse("package:" + packageName));
        context.startActivity(batteryIntent);
		BaseActivity.overlayPermissionPending = false;
	}

    @Override
    public void onNegative( Boolean confirm ) {
        AppSettings.backgroundMonitoring = 0;
        AppSettings.autostartMode = 0;
        AppSettings.autostartType = 1;
        // Background monitoring is saved with the stored context, while autostart is saved with
        // the application instance.
        AppSettings.saveBackgroundMonitoring(this.context);
        AppSettings.saveAutostart(PoibaseApp.getInstance());
        BaseActivity.overlayPermissionPending = false;
    }

}
