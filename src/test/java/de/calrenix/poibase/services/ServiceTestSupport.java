package de.calrenix.poibase.services;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import app.routing.ForegroundTracker;
import com.google.android.gms.awareness.Awareness;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.server.PoibaseServer;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import prefs.PreferencesHelper;

/** Shared steps of the background-service tests (J11-J15): the app's start, background, service run. */
final class ServiceTestSupport {
    private ServiceTestSupport() {
    }

    /** Process-wide state a fresh process starts without (Robolectric keeps statics between tests). */
    static void reset() {
        PoibaseApp.serviceIntent = null;
        PoibaseApp.serviceRunning = false;
        PoibaseApp.pendingStartActions.clear();
        PoibaseApp.dialogShown = false;
        PoibaseApp.monitoringStarted = false;
        PoibaseApp.licenseType = 1;
        AppSettings.unlockedKeys.clear();
        PoiwarnerService.overlayView = null;
        PoiwarnerService.lastLocation = null;
        PoiwarnerService.alertSent = false;
        ActivityRecognitionIntentService.inVehicle = false;
        ActivityRecognitionIntentService.autostartConfidence = -1;
        ActivityRecognitionIntentService.lastDetectionTime = 0;
        ForegroundTracker.instance = null;
        Awareness.reset();
        app.routing.TtsManager.tts = null;
        app.routing.TtsManager.audioTrack = null;
        app.routing.TtsManager.speaking = false;
    }

    /** Saved settings as the user leaves them: background mode, autostart mode; terms accepted, permissions given. */
    static void prepare(PoibaseServer server, int backgroundMonitoring, int autostartMode) {
        TestApp.pointAt(server);
        TestApp.acceptTerms();
        TestApp.grantLocation();
        Shadows.shadowOf(TestApp.app()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);
        PreferencesHelper.getPreferences(TestApp.app()).edit()
                .putInt("key_background_monitoring", backgroundMonitoring)
                .putInt("key_autostart_mode", autostartMode)
                .commit();
        AppSettings.loadSettings(TestApp.app(), true);
    }

    /** Opens the licence gate as the billing code does after a verified purchase (StateUpdater). */
    static void openLicenceGate() {
        PoibaseApp.getInstance().primaryGate.setUnlocked(true);
    }

    /** Starts the launcher as Android does and lets the map engine come up. */
    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> launchMain() throws Exception {
        TestApp.bindWarnerService();
        Context context = TestApp.app();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup();
        ShadowLooper.idleMainLooper();
        // The screens bind the warner service; only starts made after this count.
        Shadows.shadowOf(TestApp.app()).clearStartedServices();
        return controller;
    }

    /** The user leaves the app (home button): pause, stop, and the tracker's 1 s grace period. */
    static void sendToBackground(ActivityController<? extends Activity> controller) {
        controller.pause().stop();
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Android runs the started service: create, then the start command with its intent. */
    static PoiwarnerService runService(Intent started) {
        ServiceController<PoiwarnerService> controller = Robolectric.buildService(PoiwarnerService.class, started)
                .create().startCommand(0, 1);
        // The service runs a while before the next fix arrives.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return controller.get();
    }

    /** A GPS fix, fed as the device's location provider would deliver it. */
    static Location feed(double lat, double lon, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setSpeed(speed);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) TestApp.app().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).simulateLocation(location);
        return location;
    }

    /** Bounded wait for background threads: idles the main looper between checks, up to 30 s. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
