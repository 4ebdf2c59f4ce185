// Stand-in for the HERE SDK's MapEngine (not served): init keeps the context and reports success on the main looper; online flag and resource reference count.
package com.here.android.mpa.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nokia.maps.MapsEngine;

public class MapEngine {
    private static final MapEngine INSTANCE = new MapEngine();
    private static volatile boolean initialized;
    private static volatile boolean online = true;
    private static volatile boolean trafficInOfflineMode;

    private int referenceCount;

    private MapEngine() {
    }

    public static MapEngine getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the context and its settings, counts one more user of the engine and reports the result to
     * listener on the main looper, as the engine does. Nothing has to be loaded, so it always succeeds
     * when a context is given.
     */
    public void init(ApplicationContext applicationContext, final OnEngineInitListener listener) {
        final OnEngineInitListener.Error error;
        if (applicationContext != null && applicationContext.getContext() != null) {
            Context context = applicationContext.getContext();
            MapsEngine.setAppContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            if (applicationContext.getMapCenter() != null) {
                MapsEngine.setInitialCenter(applicationContext.getMapCenter());
            }
            synchronized (this) {
                referenceCount++;
            }
            initialized = true;
            error = OnEngineInitListener.Error.NONE;
        } else {
            error = OnEngineInitListener.Error.UNKNOWN;
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onEngineInitializationCompleted(error);
                }
            });
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isOnlineEnabled() {
        return online;
    }

    public static void setOnline(boolean enabled) {
        online = enabled;
    }

    public static void enableTrafficInOfflineMode(boolean enabled) {
        trafficInOfflineMode = enabled;
    }

    public synchronized int getResourceReferenceCount() {
        return referenceCount;
    }

    public synchronized void onPause() {
        if (referenceCount > 0) {
            referenceCount--;
        }
    }

    public synchronized void onResume() {
        referenceCount++;
    }
}
