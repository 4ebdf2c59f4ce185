/*
 * Tests how PoiwarnerService is started when the app goes to the background, with
 * ServiceTestSupport preparing and driving the app. With the licence gate open, backgrounding must
 * start the service. It must run in the foreground with notification id 1337 on the Background
 * channel and record a fed fix as lastLocation. Without opening the gate, no service start is
 * queued and PoibaseApp.serviceRunning stays false.
 */
package de.calrenix.poibase.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.server.PoibaseServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import java.time.Duration;

/** J11: going to the background with a licence starts PoiwarnerService in the foreground; it processes fixes. */
@RunWith(RobolectricTestRunner.class)
public class J11MonitoringServiceTest {
    /**
     * Started anew in setUp for each test and stopped in tearDown.
     */
    private PoibaseServer server;

    @Before
    public void setUp() throws Exception {
        server = new PoibaseServer().start(0);
        // Resetting both before and after keeps static state left by another test from deciding
        // this one's outcome.
        ServiceTestSupport.reset();
    }

    @After
    public void tearDown() {
        server.stop();
        ServiceTestSupport.reset();
    }

    @Test
    public void backgroundStartRunsServiceInForegroundAndProcessesFixes() throws Exception {
        ServiceTestSupport.prepare(server, 1, 0);
        ServiceTestSupport.openLicenceGate();
        ActivityController<? extends Activity> main = ServiceTestSupport.launchMain();
        ServiceTestSupport.sendToBackground(main);

        Intent started = Shadows.shadowOf(TestApp.app()).getNextStartedService();
        assertNotNull("monitoring service started", started);
        assertEquals(PoiwarnerService.class.getName(), started.getComponent().getClassName());
        // The shadow only queues the intent; runService creates and starts the service from it.
        PoiwarnerService service = ServiceTestSupport.runService(started);

        assertEquals(1337, Shadows.shadowOf(service).getLastForegroundNotificationId());
        Notification notification = Shadows.shadowOf(service).getLastForegroundNotification();
        assertEquals("de.calrenix.poibase.Background", notification.getChannelId());

        Location fix = ServiceTestSupport.feed(48.137154, 11.576124, 20f);
        // Fixes are processed asynchronously, so this polls until lastProcessTime is set and the
        // static lastLocation lies within 0.001 degrees of the fed latitude.
        assertTrue("fix processed", ServiceTestSupport.waitFor(() -> service.lastProcessTime > 0
                && PoiwarnerService.lastLocation != null
                && Math.abs(PoiwarnerService.lastLocation.getLatitude() - fix.getLatitude()) < 0.001));
    }

    @Test
    public void withoutLicenceBackgroundDoesNotStartMonitoring() throws Exception {
        ServiceTestSupport.prepare(server, 1, 0);
        ActivityController<? extends Activity> main = ServiceTestSupport.launchMain();
        ServiceTestSupport.sendToBackground(main);

        // No service start is queued at all, not merely none of PoiwarnerService.
        assertNull(Shadows.shadowOf(TestApp.app()).getNextStartedService());
        assertFalse(PoibaseApp.serviceRunning);
    }
}

