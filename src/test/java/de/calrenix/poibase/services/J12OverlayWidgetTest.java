/*
 * Checks that with background monitoring on and autostart mode 1, leaving the launcher starts the
 * warner service, that the service puts its overlay widget in a window of its own, and that the
 * widget's close button leads through a quick menu to stopping the service. A fresh local server
 * and cleared process-wide statics frame each test. Settings are saved and the licence gate opened
 * before the launcher starts. The test then runs the queued service start itself before it
 * inspects the overlay.
 */
package de.calrenix.poibase.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import app.ui2.OverlayWidget;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.server.PoibaseServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** J12: the overlay shows while the app is in the background; its close button stops the service. */
@RunWith(RobolectricTestRunner.class)
public class J12OverlayWidgetTest {
    private PoibaseServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; prepare later points the app at this server.
        server = new PoibaseServer().start(0);
        // Robolectric keeps static fields between tests, so state from an earlier test is cleared
        // first.
        ServiceTestSupport.reset();
    }

    @After
    public void tearDown() {
        server.stop();
        ServiceTestSupport.reset();
    }

    @Test
    public void overlayShowsInBackgroundAndCloseStopsService() throws Exception {
        // Background monitoring on, autostart by driving detection (mode 1).
        ServiceTestSupport.prepare(server, 1, 1);
        ServiceTestSupport.openLicenceGate();
        ActivityController<? extends Activity> main = ServiceTestSupport.launchMain();
        ServiceTestSupport.sendToBackground(main);
        // launchMain cleared the started-services list after the screens bound the service, so
        // this is the background start.
        Intent started = Shadows.shadowOf(TestApp.app()).getNextStartedService();
        assertNotNull(started);
        // Robolectric records the start but does not run the service; runService creates it and
        // delivers the start command.
        ServiceTestSupport.runService(started);

        OverlayWidget overlay = PoiwarnerService.overlayView;
        assertNotNull("overlay created", overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Being attached proves the widget was added to a window, not merely built.
        assertTrue("overlay in its own window", overlay.isAttachedToWindow());

        // The close button does not stop the service itself; it opens a quick menu.
        overlay.findViewById(R.id.close_widget).performClick();
        AlertDialog menu = de.calrenix.poibase.TestApp.latestMenu();
        assertNotNull("quick menu", menu);
        // Clicking index 0 below relies on close-and-exit being the first entry.
        assertEquals(TestApp.app().getString(R.string.close_and_exit), menu.getListView().getAdapter().getItem(0));
        Shadows.shadowOf(menu).clickOnItem(0);
        // Idling lets the work posted by the menu click run before the checks.
        ShadowLooper.idleMainLooper();

        Intent stopped = Shadows.shadowOf(TestApp.app()).getNextStoppedService();
        assertNotNull("service stopped", stopped);
        assertEquals(PoiwarnerService.class.getName(), stopped.getComponent().getClassName());
        assertFalse(PoibaseApp.serviceRunning);
        // The receiver switched the driving-detection agent off: its "restart" notification is up.
        NotificationManager nm = (NotificationManager) TestApp.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification agent = Shadows.shadowOf(nm).getNotification(55);
        assertNotNull("agent notification", agent);
        // The title is compared with the string resource, so rewording that text does not break
        // the test.
        assertEquals(TestApp.app().getString(R.string.reatart_startagent),
                agent.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
