package de.calrenix.poibase;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import de.calrenix.poibase.services.PoiwarnerService;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import app.poi.data.BaseUrlHolder;
import app.poi.data.PoiApiClient;
import de.calrenix.poibase.server.PoibaseServer;
import org.robolectric.Shadows;
import prefs.PreferencesHelper;

/** Test helper: points the app's settings at the server stand-in, as a user's saved settings would. */
public final class TestApp {
    private TestApp() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void pointAt(PoibaseServer server) {
        PreferencesHelper.getPreferences(app()).edit()
                .putString("key_base_url", server.base())
                .putString("key_config_url", server.base() + "config/api/v1/config.json")
                .putString("key_crash_report_url", server.base() + "android/server.php")
                .commit();
        BaseUrlHolder.baseUrl = null;
        BaseUrlHolder.cachedBaseUrl = null;
        server.addClient(PoiApiClient.ApiKeys.getPrimaryKey(), PoiApiClient.ApiKeys.getSecret());
    }

    /** Android starts a bound service for its client; Robolectric needs the service handed in. */
    public static PoiwarnerService bindWarnerService() {
        ServiceController<PoiwarnerService> controller = Robolectric.buildService(PoiwarnerService.class).create();
        IBinder binder = controller.get().onBind(new Intent(app(), PoiwarnerService.class));
        Shadows.shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), PoiwarnerService.class), binder);
        return controller.get();
    }

    public static void acceptTerms() {
        PreferencesHelper.getPreferences(app()).edit().putInt("key_settings_license_accepted", 2).commit();
    }

    public static void grantLocation() {
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The newest shown alert dialog that is not a wait dialog (ProgressDialog), which background work may show after it. */
    public static android.app.AlertDialog latestAlertDialog() {
        android.app.AlertDialog latest = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowAlertDialog.getShownDialogs()) {
            if (d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog)) latest = (android.app.AlertDialog) d;
        }
        return latest;
    }

    /** The newest shown alert dialog with a list (a menu). */
    public static android.app.AlertDialog latestMenu() {
        android.app.AlertDialog latest = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowAlertDialog.getShownDialogs()) {
            if (d instanceof android.app.AlertDialog && ((android.app.AlertDialog) d).getListView() != null) latest = (android.app.AlertDialog) d;
        }
        return latest;
    }
}
