/*
 * Hands surfaces to the car session through the host's surface callback and checks the map that
 * the renderer draws off screen and captures. Both tests unlock the purchase gate, grant location,
 * connect, and wait for the map engine before giving a surface. The first gives one 800×480
 * surface: the map is rendered at twice that size and the capture is scaled back to it. The second
 * gives a 1280×720 surface, then a smaller one with its visible area, and waits until the replaced
 * render state matches the new size and padding.
 */
package de.calrenix.poibase.auto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import androidx.car.app.SurfaceCallback;
import androidx.car.app.SurfaceContainer;

import com.here.android.mpa.common.MapEngine;

import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.auto.map.RouteMapView;
import de.calrenix.poibase.auto.map.SurfaceRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J48: the host hands the car surface over; the renderer builds the off-screen map and captures it. */
@RunWith(RobolectricTestRunner.class)
public class J48CarMapSurfaceTest {
    @Test
    public void surfaceGetsTheMapRenderedOffScreen() throws Exception {
        TestApp.grantLocation();
        TestApp.bindWarnerService();
        CarHost.purchase();
        CarHost car = CarHost.connect();
        // Surfaces are given only after the engine is ready; CarHost.await polls for about thirty
        // seconds at most.
        assertTrue(CarHost.await(MapEngine::isInitialized));
        SurfaceCallback callback = car.appManager().getSurfaceCallback();
        callback.onSurfaceAvailable(new SurfaceContainer(new Surface(new SurfaceTexture(0)), 800, 480, 160));
        // Inside 800×480 this visible area leaves margins of 100 left and right and 40 top and
        // bottom.
        callback.onVisibleAreaChanged(new Rect(100, 40, 700, 440));

        SurfaceRenderer renderer = car.session.surfaceRenderer;
        assertTrue(CarHost.await(() -> renderer.renderState != null && renderer.renderState.getScreenCapture() != null));
        RouteMapView view = renderer.renderState;
        assertSame(view.map, car.session.getMap());
        // rendered at twice the surface size, captured and scaled to the surface
        assertEquals(1600, view.map.getWidth());
        assertEquals(960, view.map.getHeight());
        Bitmap capture = view.getScreenCapture();
        assertEquals(800, capture.getWidth());
        assertEquals(480, capture.getHeight());
        assertNotNull(view.offScreenRenderer);
        car.stop();
    }

    @Test
    public void aSecondSurfaceOfAnotherSizeGetsTheMapAtItsSize() throws Exception {
        TestApp.grantLocation();
        TestApp.bindWarnerService();
        CarHost.purchase();
        CarHost car = CarHost.connect();
        assertTrue(CarHost.await(MapEngine::isInitialized));
        SurfaceCallback callback = car.appManager().getSurfaceCallback();
        SurfaceRenderer renderer = car.session.surfaceRenderer;
        callback.onSurfaceAvailable(new SurfaceContainer(new Surface(new SurfaceTexture(0)), 1280, 720, 160));
        assertTrue(CarHost.await(() -> renderer.renderState != null && renderer.renderState.getScreenCapture() != null));

        // the host hands over a smaller surface and its visible area right after it
        callback.onSurfaceAvailable(new SurfaceContainer(new Surface(new SurfaceTexture(0)), 800, 480, 160));
        callback.onVisibleAreaChanged(new Rect(100, 40, 700, 440));
        // the render state and its capture are replaced on the render thread: each is read once
        android.graphics.Bitmap[] capture = new android.graphics.Bitmap[1];
        // Both the new width and the new padding are required, since the capture of the 1280×720
        // surface can still be current when the wait starts.
        assertTrue(CarHost.await(() -> (capture[0] = renderer.renderState.getScreenCapture()) != null
                && capture[0].getWidth() == 800 && car.session.getMap().getPadding()[0] == 200));
        // Height of the same capture read in the wait, not a fresh read of the render state.
        assertEquals(480, capture[0].getHeight());
        // Each value is twice the visible-area margin: 2 × 100 = 200 on the sides and 2 × 40 = 80
        // at top and bottom.
        assertArrayEquals(new int[]{200, 80, 200, 80}, car.session.getMap().getPadding());
        car.stop();
    }
}
