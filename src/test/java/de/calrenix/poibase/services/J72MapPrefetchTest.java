/*
 * Checks that the warner service asks the map prefetcher for data around a fix only where the map
 * knows no road, and not after the backgroundUseMap flag is changed. A listener records every
 * prefetch status. The screen binds the service, and the background start is handed to that bound
 * instance, so one service receives all fixes. next waits until no warning cycle holds the lock,
 * advances the clock a second, feeds a fix and waits until the service has taken it and finished
 * its cycle. The first fix yields in-progress then success. The road fix and the one after the
 * flag change add nothing, so two statuses remain.
 */
package de.calrenix.poibase.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.prefetcher.MapDataPrefetcher;
import com.here.android.mpa.prefetcher.MapDataPrefetcher.Listener.PrefetchStatus;
import android.content.Intent;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.server.PoibaseServer;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** J72: the background service fetches map data around a position where the map knows no road (setting 407). */
@RunWith(RobolectricTestRunner.class)
public class J72MapPrefetchTest {
    private final PoibaseServer server = new PoibaseServer();
    /**
     * Thread-safe list, since the test thread polls its size while the listener adds to it.
     */
    private final List<PrefetchStatus> statuses = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        server.stop();
        ServiceTestSupport.reset();
        // Roads added through RoadElement are static and would reach the next test.
        RoadElement.clear();
    }

    @Test
    public void prefetchWhereNoRoadIsKnownOnlyWithTheSettingOn() throws Exception {
        server.start(0);
        // This class has no @Before, so the server start and the reset happen here.
        ServiceTestSupport.reset();
        ServiceTestSupport.prepare(server, 1, 0);
        ServiceTestSupport.openLicenceGate();
        MapDataPrefetcher.getInstance().addListener(new MapDataPrefetcher.Adapter() {
            @Override
            public void onStatus(int requestId, PrefetchStatus status) {
                statuses.add(status);
            }
        });
        // one service, as in Android: the screen binds it, the background start reaches the same one
        PoiwarnerService service = TestApp.bindWarnerService();
        Intent launch = TestApp.app().getPackageManager().getLaunchIntentForPackage(TestApp.app().getPackageName());
        ActivityController<POIbaseMainActivity> main = Robolectric.buildActivity(POIbaseMainActivity.class, launch).setup();
        ShadowLooper.idleMainLooper();
        // Binds made while the screen came up are dropped; the next recorded start is the
        // background one.
        Shadows.shadowOf(TestApp.app()).clearStartedServices();
        ServiceTestSupport.sendToBackground(main);
        // The recorded intent goes to the bound instance instead of building a second service.
        service.onStartCommand(Shadows.shadowOf(TestApp.app()).getNextStartedService(), 0, 1);

        // no road known here: one prefetch, in progress, then done
        next(48.137154, 11.576124);
        assertTrue(ServiceTestSupport.waitFor(() -> statuses.size() == 2));
        assertEquals(Arrays.asList(PrefetchStatus.PREFETCH_IN_PROGRESS, PrefetchStatus.PREFETCH_SUCCESS), statuses);

        // on a known road: none
        RoadElement.add(new RoadElement(Arrays.asList(new GeoCoordinate(48.14, 11.58), new GeoCoordinate(48.15, 11.58)),
                50 / 3.6f, 50 / 3.6f, EnumSet.of(RoadElement.Attribute.DIR_BOTH), "Test road", null, null));
        // This point lies on the added road, which runs from 48.14 to 48.15 along longitude 11.58.
        next(48.141, 11.58);
        // with 407 off: none
        AppSettings.backgroundUseMap.setFlag(true, 2);
        next(48.20, 11.70);
        // Still two: neither of the last two fixes triggered a prefetch.
        assertEquals(2, statuses.size());
    }

    /** A fix a second after the last, once the warning cycle of the last one has ended. */
    private static void next(double lat, double lon) throws InterruptedException {
        // One free permit means no warning cycle is running.
        assertTrue(ServiceTestSupport.waitFor(() -> SpeedCamUpdateThread.runLock.availablePermits() == 1));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ServiceTestSupport.feed(lat, lon, 20f);
        // A latitude within 1e-6 of the fed one shows that this fix, not an earlier one, reached
        // the service.
        assertTrue(ServiceTestSupport.waitFor(() -> PoiwarnerService.lastLocation != null
                && Math.abs(PoiwarnerService.lastLocation.getLatitude() - lat) < 1e-6
                && SpeedCamUpdateThread.runLock.availablePermits() == 1));
    }
}
