package tasks;

import de.calrenix.poibase.auto.map.SurfaceRenderer;

/**
 * Renders the car map for the current surface: builds the render state if needed and feeds it the
 * last known location, which requests a capture that is then drawn on the surface. Runs on its own
 * thread.
 */
public final class SurfaceRenderTask implements Runnable {
    public final SurfaceRenderer renderer;

    public SurfaceRenderTask(SurfaceRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void run() {
        renderer.updateLocation(renderer.lastLocation, null, null);
    }
}
