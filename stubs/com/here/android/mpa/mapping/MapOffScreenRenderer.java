// Stand-in for the HERE SDK's MapOffScreenRenderer (not served): keeps its map and buffer size, reports a frame to its render listeners
// when started, resumed or when the map changes, and captures a blank bitmap of the buffer size. Draws nothing.
package com.here.android.mpa.mapping;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.here.android.mpa.common.OnScreenCaptureListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapOffScreenRenderer {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapRenderListener> renderListeners = new CopyOnWriteArrayList<>();
    private Map map;
    private int width = 1;
    private int height = 1;
    private boolean blockingRendering;
    private boolean running;
    private boolean paused;

    private final Map.OnTransformListener mapChanged = new Map.OnTransformListener() {
        @Override
        public void onMapTransformStart() {
        }

        @Override
        public void onMapTransformEnd(MapState mapState) {
            drawFrame();
        }
    };

    public MapOffScreenRenderer(Context context) {
        this.context = context;
    }

    public synchronized void setMap(Map map) {
        if (this.map != null) {
            this.map.removeTransformListener(mapChanged);
        }
        this.map = map;
        if (map != null) {
            map.setViewSize(width, height);
            map.addTransformListener(mapChanged);
        }
    }

    public synchronized void setSize(int width, int height) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        if (map != null) {
            map.setViewSize(this.width, this.height);
        }
        if (running) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (OnMapRenderListener l : renderListeners) {
                        l.onSizeChanged(MapOffScreenRenderer.this.width, MapOffScreenRenderer.this.height);
                    }
                }
            });
        }
    }

    public void setBlockingRendering(boolean blocking) {
        this.blockingRendering = blocking;
    }

    public void addOnMapRenderListener(OnMapRenderListener listener) {
        if (listener != null && !renderListeners.contains(listener)) {
            renderListeners.add(listener);
        }
    }

    public synchronized void start() {
        running = true;
        paused = false;
        post(new Runnable() {
            @Override
            public void run() {
                for (OnMapRenderListener l : renderListeners) {
                    l.onRenderBufferCreated();
                    l.onSizeChanged(width, height);
                }
            }
        });
        drawFrame();
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        post(new Runnable() {
            @Override
            public void run() {
                for (OnMapRenderListener l : renderListeners) {
                    l.onGraphicsDetached();
                }
            }
        });
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        drawFrame();
    }

    /** Hands a blank bitmap of the buffer size to the listener on the main looper. */
    public void getScreenCapture(final OnScreenCaptureListener listener) {
        final int w, h;
        synchronized (this) {
            w = width;
            h = height;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onScreenCaptured(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
            }
        });
    }

    private synchronized void drawFrame() {
        if (!running || paused || map == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                long begin = SystemClock.elapsedRealtime();
                for (OnMapRenderListener l : renderListeners) {
                    l.onPreDraw();
                }
                for (OnMapRenderListener l : renderListeners) {
                    // Each frame reports success, but the time reported only covers the onPreDraw
                    // calls, because nothing is drawn between them, unlike the HERE SDK, which
                    // reports its actual rendering.
                    l.onPostDraw(true, SystemClock.elapsedRealtime() - begin);
                }
            }
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
