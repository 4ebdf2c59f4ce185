// Stand-in for the HERE SDK's RadioMapLoader (not served): loads radio map data (cell and Wi-Fi positioning data) around a place or for
// a venue, or deletes it; the work is done by the project's radiomap.RadioMapLoaderImpl.
package com.here.android.positioning.radiomap;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.venues3d.Venue;
import com.here.services.radiomap.manager.RadioMapManagerApi;

public interface RadioMapLoader {
    /** Kinds of radio map data, each loaded for a circle of radiusInMeters. */
    enum Type {
        SPARSE(20_000), COARSE(5_000), DETAILED(1_000), INDOOR(500);

        public final int radiusInMeters;

        Type(int radiusInMeters) {
            this.radiusInMeters = radiusInMeters;
        }

        /** Selects in options the data this kind consists of, and returns options. */
        public RadioMapManagerApi.Options setOptions(RadioMapManagerApi.Options options) {
            switch (this) {
                case SPARSE:
                    return options.setIncludeGsm(true).setIncludeWcdma(true).setIncludeLte(true);
                case COARSE:
                    return options.setIncludeGsm(true).setIncludeWcdma(true).setIncludeLte(true).setIncludeWifiCoarse(true);
                case DETAILED:
                    return options.setIncludeGsm(true).setIncludeWcdma(true).setIncludeLte(true).setIncludeWifiCoarse(true)
                            .setIncludeWifiDetailed(true);
                default:
                    return options.setIncludeWifiDetailed(true).setIncludeHighAccuracy(true);
            }
        }
    }

    enum Status {
        PENDING, OK, CANCELLED, ERROR, ERROR_NOT_LICENSED
    }

    interface Job {
        void cancel();

        int getProgress();

        Status getStatus();
    }

    interface Listener {
        void onCompleted(Job job);

        void onProgressUpdated(Job job);
    }

    Job load(Listener listener, GeoCoordinate center, Type type);

    Job load(Listener listener, Venue venue);

    Job deleteAll(Listener listener);
}
