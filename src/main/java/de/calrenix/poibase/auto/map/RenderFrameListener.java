/*
 * Throttles screen captures of the render state's off-screen map. After each drawn map frame, if
 * enough time has passed since lastUpdate, it stamps the time and requests a capture on a new
 * thread; its ScreenCaptureListener then stores the image and redraws the car surface.
 */
package de.calrenix.poibase.auto.map;

import android.os.SystemClock;

import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.mapping.OnMapRenderListener;

import de.calrenix.poibase.services.AppSettings;

public final class RenderFrameListener implements OnMapRenderListener {

    public final RouteMapView renderState;
    public RenderFrameListener(RouteMapView renderState) {
        this.renderState = renderState;
    }

    @Override
    public final void onPreDraw() {
    }

    @Override
    public final void onPostDraw(boolean z, long j) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // The interval is 1000 / 5 = 200 ms when the flag is clear and 1000 / 10 = 100 ms when it
        // is set. For example, with lastUpdate at 5000 and the flag clear, a frame at 5150 is
        // skipped and one at 5250 captures.
        long lastUpdate = this.renderState.lastUpdate + (long) (1000 / (!AppSettings.abstractThirdBit1048576.isFlagSet() ? 5 : 10));
        if (elapsedRealtime > lastUpdate) {
            this.renderState.lastUpdate = SystemClock.elapsedRealtime();
            MapEngine.isOnlineEnabled();

            Thread thread = new Thread(new Runnable() {
                @Override
                public final void run() {
                    if (renderState.offScreenRenderer != null)
                        renderState.offScreenRenderer.getScreenCapture(new ScreenCaptureListener(renderState,false));

                }
            });
            thread.start();
        }
    }

    @Override
    public final void onSizeChanged(int i, int i2) {
    }

    @Override
    public final void onGraphicsDetached() {
    }

    @Override
    public final void onRenderBufferCreated() {
    }
}
