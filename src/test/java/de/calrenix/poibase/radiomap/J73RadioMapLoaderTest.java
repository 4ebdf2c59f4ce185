/*
 * Exercises RadioMapLoaderImpl, built on a RadioMapApi over a LocationTracker that wraps
 * RadioMapServices. Its callbacks are delivered through the Robolectric main looper. The first
 * test seeds the services with one stored area and shows that a load ends in ERROR_NOT_LICENSED
 * without touching that area. It then shows that deleteAll goes from PENDING to OK at 100 %
 * progress and empties the store. The second test shows that a job started while another is
 * pending cancels the earlier one, and that a tracker with no services fails a job at once.
 */
package de.calrenix.poibase.radiomap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.positioning.radiomap.RadioMapLoader;
import com.here.services.radiomap.RadioMapServices;
import com.here.services.radiomap.manager.RadioMapManagerApi;
import com.here.services.radiomap.manager.RadioMapManagerListener;
import com.here.services.radiomap.manager.RadioMapManagerProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import radiomap.LocationTracker;
import radiomap.RadioMapApi;
import radiomap.RadioMapLoaderImpl;

/** J73: the radio-map loader over the positioning services: loading stays licensed, deleting works. */
@RunWith(RobolectricTestRunner.class)
public class J73RadioMapLoaderTest {
    /**
     * Records only the final status of each job it is attached to, in order of completion. A test
     * can therefore assert both which jobs completed and how they ended.
     */
    static final class Recorder implements RadioMapLoader.Listener {
        final List<RadioMapLoader.Status> completed = new ArrayList<>();

        @Override
        public void onCompleted(RadioMapLoader.Job job) {
            completed.add(job.getStatus());
        }

        /**
         * Progress is not tracked here; the job's own getProgress is read instead.
         */
        @Override
        public void onProgressUpdated(RadioMapLoader.Job job) {
        }
    }

    @Test
    public void loadIsRefusedWithoutLicenceAndDeleteAllClearsTheData() {
        RadioMapServices services = new RadioMapServices();
        // data the services already hold from earlier
        RadioMapServices.RadioMapManager_2.refresh(services, RadioMapManagerProvider.makeGeoArea(52.5, 13.4, 2, 2),
                RadioMapLoader.Type.DETAILED.setOptions(new RadioMapManagerApi.Options()), new RadioMapManagerListener() {
                    // These callbacks are ignored; only the area left in the store is checked.
                    @Override public void onProgress(int progress) { }
                    @Override public void onQueryCompleted(Status status, long version) { }
                    @Override public void onUpdateCompleted(Status status) { }
                });
        // Runs the queued refresh so that the area is stored before the loader is built.
        ShadowLooper.idleMainLooper();
        RadioMapLoaderImpl loader = new RadioMapLoaderImpl(new RadioMapApi(new LocationTracker(services)));
        Recorder recorder = new Recorder();

        RadioMapLoader.Job load = loader.load(recorder, new GeoCoordinate(52.5, 13.4), RadioMapLoader.Type.DETAILED);
        ShadowLooper.idleMainLooper();
        // The refusal leaves the seeded area in place, so one area is still stored.
        assertEquals(RadioMapLoader.Status.ERROR_NOT_LICENSED, load.getStatus());
        assertEquals(1, services.getStoredAreas().size());

        RadioMapLoader.Job delete = loader.deleteAll(recorder);
        // deleteAll returns before doing its work, and the job stays PENDING until the looper
        // runs.
        assertEquals(RadioMapLoader.Status.PENDING, delete.getStatus());
        ShadowLooper.idleMainLooper();
        assertEquals(RadioMapLoader.Status.OK, delete.getStatus());
        assertEquals(100, delete.getProgress());
        // Exactly one completion reached the listener, although it was attached to both jobs: the
        // refused load did not report through onCompleted.
        assertEquals(List.of(RadioMapLoader.Status.OK), recorder.completed);
        assertTrue(services.getStoredAreas().isEmpty());
    }

    @Test
    public void newJobCancelsThePendingOneAndNoServiceGivesError() {
        RadioMapLoaderImpl loader = new RadioMapLoaderImpl(new RadioMapApi(new LocationTracker(new RadioMapServices())));
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        RadioMapLoader.Job a = loader.deleteAll(first);
        // Issued before the looper runs, so job a is still pending when b starts.
        RadioMapLoader.Job b = loader.deleteAll(second);
        ShadowLooper.idleMainLooper();
        // The replaced job is reported CANCELLED to its own listener, while b completes normally.
        assertEquals(List.of(RadioMapLoader.Status.CANCELLED), first.completed);
        assertEquals(RadioMapLoader.Status.CANCELLED, a.getStatus());
        assertEquals(List.of(RadioMapLoader.Status.OK), second.completed);

        RadioMapLoaderImpl offline = new RadioMapLoaderImpl(new RadioMapApi(new LocationTracker(null)));
        // With no services, the status is ERROR straight away, without running the looper.
        assertEquals(RadioMapLoader.Status.ERROR, offline.deleteAll(new Recorder()).getStatus());
    }
}
