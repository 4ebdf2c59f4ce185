/*
 * Implements RadioMapLoader on top of the radio map manager service: each request becomes a Job
 * that asks the manager to refresh the area around a point or to clear stored data, then acts as
 * the manager's listener and forwards progress and completion to the caller's Listener. Only one
 * job is tracked as current; starting a job cancels the one before it, and completion or
 * cancellation clears the slot. Unlicensed refresh requests get a NotLicensedJob instead of
 * reaching the service.
 */
package radiomap;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.venues3d.Venue;
import com.here.android.positioning.radiomap.RadioMapLoader;
import com.here.services.radiomap.RadioMapServices;
import com.here.services.radiomap.common.GeoArea;
import com.here.services.radiomap.manager.RadioMapManagerApi;
import com.here.services.radiomap.manager.RadioMapManagerListener;
import com.here.services.radiomap.manager.RadioMapManagerProvider;

import java.security.AccessControlException;
import java.util.List;

public final class RadioMapLoaderImpl implements RadioMapLoader {

    /**
     * Declared as the base type but cast back to RadioMapApi each time its tracker is needed; the
     * constructor accepts only RadioMapApi.
     */
    public final RadioMapApiBase api;

    /**
     * The last successfully started job that has not finished or been cancelled; read and written
     * only while synchronized on this loader.
     */
    public Job currentJob;

    /**
     * @param api
     *         The RadioMapApi instance to use
     * @throws IllegalArgumentException
     *         if {@code api} is {@code null}
     */
    public RadioMapLoaderImpl(final RadioMapApi api) {

        if (api == null) {
            throw new IllegalArgumentException("api is null");
        }

        this.api = api;
    }

    @Override
    public final Job load(final Listener listener, final GeoCoordinate center, final Type type) {

        try {
            return (new RefreshJob(listener, center, type)).start();
        } catch (final AccessControlException e) {
            return new NotLicensedJob();
        }
    }

    @Override
    public final Job load(final Listener listener, final Venue venue) {

        if (venue == null) {
            throw new IllegalArgumentException("venue is null");
        }

        try {
            return (new RefreshJob(listener, venue.getBoundingBox().getCenter(), Type.INDOOR))
                    .start();
        } catch (final AccessControlException e) {
            return new NotLicensedJob();
        }
    }

    @Override
    public final Job deleteAll(final Listener listener) {
        return (new DeleteAllJob(listener)).start();
    }

    public abstract class BaseJob implements Job, RadioMapManagerListener {

        public final Listener listener;

        public int progress;

        public RadioMapLoader.Status status;

        public BaseJob(final Listener listener) {

            if (listener == null) {
                throw new IllegalArgumentException("listener is null");
            }

            this.listener = listener;
        }

        /**
         * If execute succeeds the job becomes PENDING and replaces the current job after
         * cancelling it; the finally keeps the new job recorded even if that cancel throws. A
         * false execute marks it ERROR and it never becomes current. Any exception makes start
         * return null.
         */
        public final BaseJob start() {

            try {
                if (execute()) {
                    status = RadioMapLoader.Status.PENDING;

                    synchronized (RadioMapLoaderImpl.this) {
                        try {
                            if (currentJob != null) {
                                currentJob.cancel();
                            }
                        } finally {
                            currentJob = this;
                        }
                    }
                } else {
                    status = RadioMapLoader.Status.ERROR;
                }

                return this;
            } catch (final Exception e) {
                return null;
            }
        }

        /**
         * Start the job.
         * <p>
         * This method is expected to verify all prerequisites are met and call the
         * RadioMapManager to start the job.
         *
         * @return <b>true</b> if successful, <b>false</b> otherwise
         */
        public abstract boolean execute();

        @Override
        public final void cancel() {

            if (status != RadioMapLoader.Status.PENDING) {
                return;
            }

            final LocationTracker tracker = ((RadioMapApi) api).tracker;

            if (tracker.isAvailable()) {
                RadioMapServices.RadioMapManager_2.stop(tracker.service, this);
            }

            status = RadioMapLoader.Status.CANCELLED;

            synchronized (RadioMapLoaderImpl.this) {
                if (BaseJob.this.equals(currentJob)) {
                    currentJob = null;
                }
            }

            listener.onCompleted(this);
        }

        @Override
        public final int getProgress() {
            return progress;
        }

        @Override
        public final RadioMapLoader.Status getStatus() {
            return status;
        }

        @Override
        public final void onProgress(final int progress) {
            this.progress = progress;
            listener.onProgressUpdated(this);
        }

        @Override
        public final void onQueryCompleted(final RadioMapManagerListener.Status status, final long version) {
            // not implemented
        }

        /**
         * Any manager status other than Ok maps to ERROR, and progress is forced to 100 either way
         * before the listener is told.
         */
        @Override
        public final void onUpdateCompleted(final RadioMapManagerListener.Status status) {
            progress = 100;

            switch (status) {
                case Ok:
                    this.status = RadioMapLoader.Status.OK;
                    break;
                default:
                    this.status = RadioMapLoader.Status.ERROR;
                    break;
            }

            synchronized (RadioMapLoaderImpl.this) {
                if (BaseJob.this.equals(currentJob)) {
                    currentJob = null;
                }
            }

            listener.onCompleted(this);
        }
    }

    public final class DeleteAllJob extends BaseJob {

        /**
         * Clears all six listed kinds: GSM, WCDMA, LTE, coarse and detailed WiFi, and high
         * accuracy data.
         */
        public final RadioMapManagerApi.Options options = new RadioMapManagerApi.Options()
                .setIncludeGsm(true)
                .setIncludeWcdma(true)
                .setIncludeLte(true)
                .setIncludeWifiCoarse(true)
                .setIncludeWifiDetailed(true)
                .setIncludeHighAccuracy(true);

        public DeleteAllJob(final Listener listener) {
            super(listener);
        }

        /**
         * Without an available tracker the service is not called and false is returned, which
         * start turns into ERROR.
         */
        @Override
        public final boolean execute() {

            final LocationTracker tracker = ((RadioMapApi) api).tracker;
            if (tracker.isAvailable()) {
                RadioMapServices.RadioMapManager_2.clearAll(tracker.service, options, this);
                return true;
            }

            return false;
        }
    }

    public final class NotLicensedJob extends BaseJob {

        /**
         * Its listener ignores every callback, and load returns it without calling start, so it
         * keeps ERROR_NOT_LICENSED and never becomes the current job.
         */
        public NotLicensedJob() {
            super(new Listener() {
                @Override
                public void onCompleted(final Job job) {
                }

                @Override
                public void onProgressUpdated(final Job job) {
                }
            });

            status = RadioMapLoader.Status.ERROR_NOT_LICENSED;
        }

        @Override
        public final boolean execute() {
            return false;
        }
    }

    public final class RefreshJob extends BaseJob {

        public final List<GeoArea> areas;

        public final RadioMapManagerApi.Options options;

        public RefreshJob(final Listener listener, final GeoCoordinate center, final Type type) {

            super(listener);

            if (center == null) {
                throw new IllegalArgumentException("center is null");
            }

            if (type == null) {
                throw new IllegalArgumentException("type is null");
            }

            final boolean licensed;

            // Indoor needs feature 36 and the three outdoor types feature 60; any other type
            // counts as unlicensed and throws.
            switch (type) {
                case INDOOR:
                    licensed = RadioMapApiBase.isFeatureLicensed(36);
                    break;
                case COARSE:
                case DETAILED:
                case SPARSE:
                    licensed = RadioMapApiBase.isFeatureLicensed(60);
                    break;
                default:
                    licensed = false;
            }

            if (!licensed) {
                throw new AccessControlException("no license");
            }

            // A square around the point whose side is twice the type's radius converted from
            // meters to kilometers: a radius of 500 meters gives 1.0 by 1.0.
            this.areas = RadioMapManagerProvider.makeGeoArea(
                    center.getLatitude(),
                    center.getLongitude(),
                    type.radiusInMeters * 2D / 1000D,
                    type.radiusInMeters * 2D / 1000D
            );
            // The type fills in which data kinds the refresh includes.
            this.options = type.setOptions(new RadioMapManagerApi.Options());
        }

        @Override
        public final boolean execute() {

            final LocationTracker tracker = ((RadioMapApi) api).tracker;
            if (tracker.isAvailable()) {
                RadioMapServices.RadioMapManager_2.refresh(tracker.service, areas, options, this);
                return true;
            }

            return false;
        }
    }
}
