package de.calrenix.poibase.services;

import com.here.android.mpa.prefetcher.MapDataPrefetcher;

/**
 * Clears the service's prefetch flag once a map data request is no longer in progress.
 */
public final class PrefetchStatusAdapter extends MapDataPrefetcher.Adapter {
    private final PoiwarnerService owner;

    public PrefetchStatusAdapter(PoiwarnerService owner) {
        this.owner = owner;
    }

    @Override
    public void onStatus(int taskId, MapDataPrefetcher.Listener.PrefetchStatus prefetchStatus) {
        // Any status other than in-progress clears the flag, failures and cancellations included,
        // so a new fetch can start.
        if (prefetchStatus != MapDataPrefetcher.Listener.PrefetchStatus.PREFETCH_IN_PROGRESS) {
            owner.prefetching = false;
        }
    }
}
