/*
 * Checks autostart by driving detection. Leaving the app arms a driving fence, and a boot
 * broadcast re-arms it after the fences are cleared. Reported activities then start and stop the
 * warner service. report wraps one detected activity in an ActivityRecognitionResult, hands it to
 * Awareness.reportActivity and idles the main looper, so the fence receiver has run before any
 * assertion. Other cases are the confidence boundary, a boot with autostart switched off, and a
 * driving report without a licence, which opens the cockpit screen instead of monitoring.
 */
package de.calrenix.poibase.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.CockpitActivity;
import de.calrenix.poibase.server.PoibaseServer;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * J13: autostart by driving detection. The Awareness stand-in reports what the device's activity
 * recognition detects; the driving fence the app registers calls MyFenceReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class J13DrivingAutostartTest {
    /**
     * Key the tests look for among the registered fence keys.
     */
    private static final String FENCE = "poibase.drivingFence";
    private PoibaseServer server;

    @Before
    public void setUp() throws Exception {
        server = new PoibaseServer().start(0);
        ServiceTestSupport.reset();
    }

    @After
    public void tearDown() {
        server.stop();
        ServiceTestSupport.reset();
    }

    /** App used once with autostart by driving detection (mode 1), background monitoring not forced (2). */
    private void startAppAndLeave() throws Exception {
        ServiceTestSupport.prepare(server, 2, 1);
        ActivityController<? extends Activity> main = ServiceTestSupport.launchMain();
        ServiceTestSupport.sendToBackground(main);
    }

    private static void boot() {
        // Limiting the broadcast to the app's own package delivers it to the app's boot receiver.
        TestApp.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(TestApp.app().getPackageName()));
        // The receiver's posted work must run before the fence keys are checked.
        ShadowLooper.idleMainLooper();
    }

    private static void report(int type, int confidence) {
        // The result carries both wall-clock time and elapsed realtime, as its constructor takes
        // them.
        ActivityRecognitionResult result = new ActivityRecognitionResult(new DetectedActivity(type, confidence),
                System.currentTimeMillis(), SystemClock.elapsedRealtime());
        Awareness.reportActivity(TestApp.app(), result);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drivingStartsMonitoringAfterBootAndThreeMinutesOfOtherActivityStopIt() throws Exception {
        ServiceTestSupport.openLicenceGate();
        startAppAndLeave();
        assertTrue("driving fence armed on leaving the app", Awareness.getRegisteredFenceKeys().contains(FENCE));

        // Reboot: the fences are gone until the boot receiver re-arms them.
        Awareness.reset();
        boot();
        assertTrue("re-armed after boot", Awareness.getRegisteredFenceKeys().contains(FENCE));
        // Only starts caused by the activity reports below should be seen.
        Shadows.shadowOf(TestApp.app()).clearStartedServices();

        report(DetectedActivity.IN_VEHICLE, 80);
        Intent started = Shadows.shadowOf(TestApp.app()).getNextStartedService();
        assertNotNull("monitoring started by driving", started);
        assertEquals(PoiwarnerService.class.getName(), started.getComponent().getClassName());
        assertTrue(PoibaseApp.serviceRunning);

        // Clock trace: the driving report at 0 s, standing still at 60 s, then on foot at 181 s,
        // just over three minutes after the last driving report.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        report(DetectedActivity.STILL, 80);
        assertTrue("one minute standing still keeps it", PoibaseApp.serviceRunning);
        // No stop has been issued yet.
        assertNull(Shadows.shadowOf(TestApp.app()).getNextStoppedService());

        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        report(DetectedActivity.ON_FOOT, 80);
        assertFalse("three minutes out of the car stop it", PoibaseApp.serviceRunning);
        Intent stopped = Shadows.shadowOf(TestApp.app()).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(PoiwarnerService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void confidenceThresholdAndAutostartOffAtBoot() throws Exception {
        ServiceTestSupport.openLicenceGate();
        startAppAndLeave();

        // 59 lies one below the lowest confidence that starts anything.
        report(DetectedActivity.IN_VEHICLE, 59);
        assertNull("below the confidence nothing starts", Shadows.shadowOf(TestApp.app()).getNextStartedService());
        // A non-driving report sits between the two driving reports, so the next one follows a
        // change of activity rather than a repeat.
        report(DetectedActivity.STILL, 90);
        report(DetectedActivity.IN_VEHICLE, 60);
        // 60 is the lowest confidence that starts monitoring.
        assertNotNull("at the confidence it starts", Shadows.shadowOf(TestApp.app()).getNextStartedService());

        // The user turns autostart off; after the next boot the fence is gone and the receiver disabled.
        AppSettings.autostartMode = 0;
        // The mode must be saved, not only set in memory, for the boot receiver to see it.
        AppSettings.saveAutostart(PoibaseApp.getInstance());
        boot();
        assertFalse(Awareness.getRegisteredFenceKeys().contains(FENCE));
        // Besides dropping the fence, the boot path disables the autostart receiver component.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, TestApp.app().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(TestApp.app(), PoiwarnerAutostartReceiver.class)));
    }

    @Test
    public void withoutLicenceDrivingOpensCockpit() throws Exception {
        // No licence gate is opened here, and reset left licenseType at 1.
        startAppAndLeave();
        assertFalse("leaving the app arms nothing without a licence", Awareness.getRegisteredFenceKeys().contains(FENCE));
        boot();
        // Activities started by the launcher are cleared, so only one started by the driving
        // report is found.
        Shadows.shadowOf(TestApp.app()).clearNextStartedActivities();

        report(DetectedActivity.IN_VEHICLE, 80);
        assertNull("no monitoring without a licence", Shadows.shadowOf(TestApp.app()).getNextStartedService());
        Intent next = Shadows.shadowOf(TestApp.app()).getNextStartedActivity();
        assertNotNull("cockpit opened", next);
        assertEquals(CockpitActivity.class.getName(), next.getComponent().getClassName());
        // The cockpit is built from the captured intent to check it stays open once created.
        Activity cockpit = Robolectric.buildActivity(CockpitActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(cockpit.isFinishing());
    }
}
