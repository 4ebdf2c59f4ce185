// Stand-in for the HERE SDK's MapDataPrefetcher (not served): map data need no download here, so a fetch is accepted and reported to
// the listeners on the main looper as in progress, then done (100 %, PREFETCH_SUCCESS).
package com.here.android.mpa.prefetcher;

import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.GeoBoundingBox;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class MapDataPrefetcher {
    public interface Listener {
        enum PrefetchStatus {
            PREFETCH_IN_PROGRESS, PREFETCH_SUCCESS, PREFETCH_FAILURE, PREFETCH_CANCELLED
        }

        void onProgress(int requestId, float progress);

        void onStatus(int requestId, PrefetchStatus status);
    }

    /** A listener with empty methods, to override what is needed. */
    public static class Adapter implements Listener {
        @Override
        public void onProgress(int requestId, float progress) {
        }

        @Override
        public void onStatus(int requestId, PrefetchStatus status) {
        }
    }

    public static class Request {
        public enum Error {
            NONE, INVALID_PARAMETERS
        }

        public final int requestId;
        public final Error error;

        Request(int requestId, Error error) {
            this.requestId = requestId;
            this.error = error;
        }
    }

    private static final MapDataPrefetcher INSTANCE = new MapDataPrefetcher();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    public static MapDataPrefetcher getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public Request fetchMapData(GeoBoundingBox area) {
        if (area == null) {
            return new Request(-1, Request.Error.INVALID_PARAMETERS);
        }
        final int id = nextId.getAndIncrement();
        // Nothing is downloaded, and progress jumps straight to 100 with no steps between, where
        // the SDK reports rising progress while it fetches the area. The calls come on a later
        // main-looper turn, after the Request is returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : listeners) {
                    l.onStatus(id, Listener.PrefetchStatus.PREFETCH_IN_PROGRESS);
                }
                for (Listener l : listeners) {
                    l.onProgress(id, 100f);
                }
                for (Listener l : listeners) {
                    l.onStatus(id, Listener.PrefetchStatus.PREFETCH_SUCCESS);
                }
            }
        });
        return new Request(id, Request.Error.NONE);
    }
}
