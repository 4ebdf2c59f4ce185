/*
 * Confirm handler for the tracking-mode dialog. It reads the chosen index, sets the
 * background-monitoring and autostart fields in AppSettings, then saves them and refreshes the
 * fragment and autostart state. Choices 0, 1, 2 and 4 first ask PoibaseApp for background
 * permission, each with its own callback; choice 3 skips that check. When the check returns false,
 * nothing is applied here, and the callback's onDone reopens the background options.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;
import android.os.Bundle;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.ActivityRecognitionIntentService;
import de.calrenix.poibase.services.AppSettings;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class TrackingModeDialogListener implements DialogInterface.OnClickListener {

    public final AtomicInteger choice;
    public final Bundle args;
    /**
     * Checkbox state; it is written to abstractBit8192 only when a mode is actually applied.
     */
    public final AtomicBoolean checked;

    public TrackingModeDialogListener(OptionsFragment2 fragment, AtomicInteger choice, Bundle args, AtomicBoolean checked) {
        this.fragment = fragment;
        this.choice = choice;
        this.args = args;
        this.checked = checked;
    }

    public final OptionsFragment2 fragment;

    public final void onClick(DialogInterface dialogink, int i) {
        // Sentinel that stays "undefined" when the permission check returns false or the index is
        // outside 0–4; that aborts before any flag is set or saved.
        String s = "undefined";
        // Worked case: choice 1 with permission granted sets backgroundMonitoring 2, autostartMode
        // 1 and autostartType 0, and the label becomes Fahrterkennung.
        if (choice.get() == 0) {
            if (PoibaseApp.getInstance().checkBackgroundPermission(fragment.getActivity(), new ManualModeCallback(this)))
            {
                AppSettings.backgroundMonitoring = 0;
                AppSettings.autostartMode = 0;
                s = "manuell";
            }
        } else if (choice.get() == 1) {
            if (PoibaseApp.getInstance().checkBackgroundPermission(fragment.getActivity(), new FahrterkennungModeCallback(this)))
            {
                AppSettings.backgroundMonitoring = 2;
                AppSettings.autostartMode = 1;
                AppSettings.autostartType = 0;
                s = "Fahrterkennung";
            }
        } else if (choice.get() == 2) {
            if (PoibaseApp.getInstance().checkBackgroundPermission(fragment.getActivity(), new BluetoothModeCallback(this)))
            {
                AppSettings.backgroundMonitoring = 2;
                AppSettings.autostartMode = 3;
                AppSettings.autostartType = 0;
                s = "Bluetooth";
            }
        } else if (choice.get() == 3) {
            AppSettings.backgroundMonitoring = 2;
            AppSettings.autostartMode = 0;
            s = "Aus";
        } else if (choice.get() == 4) {
            if (PoibaseApp.getInstance().checkBackgroundPermission(fragment.getActivity(), new WidgetModeCallback(this)))
            {
                AppSettings.backgroundMonitoring = 3;
                AppSettings.autostartMode = 0;
                s = "Widget-Modus";
            }
        }
        // Compared by reference. Every assignment uses a literal, and identical string literals
        // share one interned instance.
        if (s == "undefined") {
            return;
        }
        AppSettings.abstractBit8192.setFlag(checked.get(), 2);
        BaseActivity baseactivity = (BaseActivity) fragment.getActivity();
        // A detached fragment has no activity. In that case the AppSettings fields and flag are
        // already changed in memory but are not saved.
        if (baseactivity == null) {
            return;
        }
        // Order: persist both settings, rebuild the list, update the autostart state, then reset
        // permissionRequested before calling requestRuntimePermissions.
        AppSettings.saveBackgroundMonitoring(baseactivity);
        AppSettings.saveAutostart(PoibaseApp.getInstance());
        OptionsFragment2.runActivityCreated(fragment, args);
        ActivityRecognitionIntentService.updateAutostartState(baseactivity);
        baseactivity.permissionRequested = false;
        baseactivity.requestRuntimePermissions();
    }
}
