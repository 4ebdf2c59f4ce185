// Stand-in for the HERE SDK's search Request (not served): base of search requests; answers on the main looper from the places the
// stand-in holds (PlaceRegistry).
package com.here.android.mpa.search;

import android.os.Handler;
import android.os.Looper;

public abstract class Request<T> {
    public enum Connectivity {
        DEFAULT, ONLINE, OFFLINE
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Connectivity connectivity = Connectivity.DEFAULT;
    private Runnable pending;

    public Request<T> setConnectivity(Connectivity connectivity) {
        this.connectivity = connectivity;
        return this;
    }

    public Connectivity getConnectivity() {
        return connectivity;
    }

    /** Looks up the answer now and hands it to listener on the main looper. */
    public ErrorCode execute(final ResultListener<T> listener) {
        final T result = answer();
        synchronized (this) {
            pending = new Runnable() {
                @Override
                public void run() {
                    synchronized (Request.this) {
                        pending = null;
                    }
                    listener.onCompleted(result, ErrorCode.NONE);
                }
            };
            handler.post(pending);
        }
        return ErrorCode.NONE;
    }

    /** Drops a request whose answer has not been handed over yet. */
    public synchronized boolean cancel() {
        if (pending == null) {
            return false;
        }
        handler.removeCallbacks(pending);
        pending = null;
        return true;
    }

    abstract T answer();
}
