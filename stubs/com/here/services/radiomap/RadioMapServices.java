// Stand-in for the HERE radio map services (not served): an instance is the connection to the service and keeps which kinds of data it
// holds for which areas; RadioMapManager_2 refreshes (stores) and clears them at once and reports progress and the result to the
// listener on the main looper; stop drops what a listener has not been told yet.
package com.here.services.radiomap;

import android.os.Handler;
import android.os.Looper;

import com.here.services.radiomap.common.GeoArea;
import com.here.services.radiomap.manager.RadioMapManagerApi;
import com.here.services.radiomap.manager.RadioMapManagerListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RadioMapServices {
    /** Areas held, each with the kinds of data loaded for it. */
    public static final class StoredArea {
        public final GeoArea area;
        public final RadioMapManagerApi.Options options;

        StoredArea(GeoArea area, RadioMapManagerApi.Options options) {
            this.area = area;
            this.options = options;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<StoredArea> stored = new ArrayList<>();
    private final List<Pending> pending = new ArrayList<>();

    private static final class Pending implements Runnable {
        final RadioMapServices service;
        final RadioMapManagerListener listener;
        final Runnable work;

        Pending(RadioMapServices service, RadioMapManagerListener listener, Runnable work) {
            this.service = service;
            this.listener = listener;
            this.work = work;
        }

        @Override
        public void run() {
            synchronized (service) {
                if (!service.pending.remove(this)) {
                    return;
                }
            }
            work.run();
            listener.onProgress(50);
            listener.onProgress(100);
            listener.onUpdateCompleted(RadioMapManagerListener.Status.Ok);
        }
    }

    public synchronized List<StoredArea> getStoredAreas() {
        return new ArrayList<>(stored);
    }

    private synchronized void post(RadioMapManagerListener listener, Runnable work) {
        Pending p = new Pending(this, listener, work);
        pending.add(p);
        handler.post(p);
    }

    public static class RadioMapManager_2 {
        public static void refresh(final RadioMapServices service, final List<GeoArea> areas, final RadioMapManagerApi.Options options,
                                   RadioMapManagerListener listener) {
            service.post(listener, new Runnable() {
                @Override
                public void run() {
                    synchronized (service) {
                        for (GeoArea a : areas) {
                            service.stored.add(new StoredArea(a, options));
                        }
                    }
                }
            });
        }

        /** Deletes the data of the kinds options selects, everywhere. */
        public static void clearAll(final RadioMapServices service, final RadioMapManagerApi.Options options,
                                    RadioMapManagerListener listener) {
            service.post(listener, new Runnable() {
                @Override
                public void run() {
                    synchronized (service) {
                        Iterator<StoredArea> it = service.stored.iterator();
                        while (it.hasNext()) {
                            RadioMapManagerApi.Options o = it.next().options;
                            boolean left = (o.isIncludeGsm() && !options.isIncludeGsm()) || (o.isIncludeWcdma() && !options.isIncludeWcdma())
                                    || (o.isIncludeLte() && !options.isIncludeLte())
                                    || (o.isIncludeWifiCoarse() && !options.isIncludeWifiCoarse())
                                    || (o.isIncludeWifiDetailed() && !options.isIncludeWifiDetailed())
                                    || (o.isIncludeHighAccuracy() && !options.isIncludeHighAccuracy());
                            if (!left) {
                                it.remove();
                            }
                        }
                    }
                }
            });
        }

        /** The listener hears nothing more of the operations it started. */
        public static void stop(RadioMapServices service, RadioMapManagerListener listener) {
            synchronized (service) {
                Iterator<Pending> it = service.pending.iterator();
                while (it.hasNext()) {
                    Pending p = it.next();
                    if (p.listener == listener) {
                        service.handler.removeCallbacks(p);
                        it.remove();
                    }
                }
            }
        }
    }
}
