/*
 * Receives a captured map image, scales it to the render state's screen size under captureLock as
 * the current screenCapture, and asks the owning SurfaceRenderer to draw it. With redrawAfter
 * false, that draw is skipped rather than waiting when another draw is running.
 */
package de.calrenix.poibase.auto.map;

import android.graphics.Bitmap;

import com.here.android.mpa.common.OnScreenCaptureListener;

import app.routing.AppUtils;

public final class ScreenCaptureListener implements OnScreenCaptureListener{
    @Override public final void onScreenCaptured(final Bitmap bitmap) {
        if(bitmap != null) {
            // A capture delivered on the main thread is run again on a new thread, so scaling and
            // drawing stay off the main thread.
            if(AppUtils.isMainThread())
            {
                new Thread(new Runnable() {
                    @Override public final void run() {
                        onScreenCaptured(bitmap);
                    }
                }).start();
                return;
            }
            synchronized (renderState.captureLock) {
                renderState.screenCapture = Bitmap.createScaledBitmap(bitmap,renderState.screenSize.x, renderState.screenSize.y,true);
                ((SurfaceRenderer.SurfaceRendererListener) renderState.listener).surfaceRenderer.drawFrame(!redrawAfter);
            }
        }

    }

    public final RouteMapView renderState;

    public final boolean redrawAfter;
    public ScreenCaptureListener(RouteMapView renderState, boolean redrawAfter) {
        this.renderState = renderState;
        this.redrawAfter = redrawAfter;
    }

}
