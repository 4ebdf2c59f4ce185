// Stand-in for the HERE SDK's Router (not served): a route calculator and its result listener.
package com.here.android.mpa.routing;

public interface Router<T, E> {
    interface Listener<T, E> {
        void onProgress(int percentage);

        void onCalculateRouteFinished(T result, E error);
    }

    void calculateRoute(RoutePlan plan, Listener<T, E> listener);
}
