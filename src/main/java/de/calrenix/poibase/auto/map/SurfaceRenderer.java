/*
 * Shows an off-screen map on the car app surface. The host's surface callbacks record the surface,
 * its size and the visible area. updateLocation builds or rebuilds the RouteMapView render state
 * for that size and feeds it positions. The render state's frame and capture listeners store a
 * scaled screenshot and call drawFrame, which copies it with a logo onto the car canvas on a
 * worker thread. Readers use renderState under the static renderLock's read lock while only
 * getOrCreateRenderState swaps it under the write lock; the object's monitor guards surface and
 * bounds, and showMarkers and addMarker put POI markers into a MapContainer on the session's map.
 */
package de.calrenix.poibase.auto.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;

import androidx.car.app.AppManager;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.SurfaceCallback;
import androidx.car.app.SurfaceContainer;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapLabeledMarker;
import com.here.android.mpa.mapping.MapMarker;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.auto.screens.NavigationScreen;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.services.AppSettings;

import app.routing.AppUtils;
import app.routing.MapHelper;
import app.routing.RouteManager;
import app.routing.RouteManager2;

import app.poi.data.CampingPoi;
import app.poi.data.Poi;

import app.markers.ImageHolder;
import iconcache.DiskIconCache;
import iconcache.IconCaches;

import tasks.SurfaceRenderTask;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class SurfaceRenderer implements DefaultLifecycleObserver  {

    /**
     * Set and cleared by the surface callbacks under this object's monitor; drawFrame checks it
     * under the same monitor before locking a canvas.
     */
    public Surface surface = null;

    /**
     * Last visible or stable area given to updateVisibleBounds. applyMapPadding does nothing while
     * it is null, but takes its numbers from surfaceBounds.
     */
    public Rect visibleBounds;

    /**
     * Visible area from the host. updateVisibleBounds returns early while it is null, so a stable
     * area arriving before any visible area is ignored.
     */
    public Rect surfaceBounds;

    public final CarContext carContext;

    /**
     * Static, so every SurfaceRenderer shares one lock. The write lock is held only while
     * getOrCreateRenderState replaces renderState, so each read-locked block sees one render state
     * throughout.
     */
    public static final ReentrantReadWriteLock renderLock = new ReentrantReadWriteLock();

    public SurfaceRenderer(CarContext carContext, Lifecycle lifecycle) {
        super();
        this.carContext = carContext;
        Paint markerPaint = new Paint();
        Paint textPaint = new Paint();
        Paint locationPaint = new Paint();
        Paint locationPaint2 = new Paint();
        markerPaint.setColor(Color.RED);
        markerPaint.setAntiAlias(true);
        markerPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.RED);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        locationPaint.setColor(Color.BLUE);
        locationPaint.setAntiAlias(true);
        locationPaint.setStyle(Paint.Style.STROKE);
        locationPaint2.setColor(Color.GREEN);
        locationPaint2.setAntiAlias(true);
        locationPaint2.setStyle(Paint.Style.STROKE);
        locationPaint2.setStrokeWidth(3.0F);
        // Registering makes the lifecycle call onCreate, the only callback here that does
        // anything.
        lifecycle.addObserver(this);
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {
            // Without a purchase the surface callback is not registered from here, so this path
            // delivers no surface, size or visible area to the renderer.
            if(!AppUtils.hasPurchase())
                return;

        AppManager manager = (AppManager) this.carContext.getCarService(AppManager.class);
        manager.setSurfaceCallback(this.surfaceCallback);
    }

    /**
     * Draws the latest screen capture of the render state onto the car surface on a new thread,
     * never on the caller's. With forceRefresh the frame is dropped at once if another draw holds
     * the single drawSemaphore permit; otherwise it waits up to 1000 ms for the permit and then
     * gives up. Nothing is drawn before the map engine is initialized or while rendering is
     * cleared.
     */
    public final void drawFrame(boolean forceRefresh) {
        if (!MapEngine.isInitialized() || !rendering)
            return;

        Thread thread = new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    // The outer finally releases the permit only on this acquired path, including
                    // the early return when lockCanvas fails.
                    if ((forceRefresh && drawSemaphore.tryAcquire()) ||
                            (!forceRefresh && drawSemaphore.tryAcquire(1000L, TimeUnit.MILLISECONDS))) {
                        try {
                            // Holding the monitor keeps the surface callbacks from swapping or
                            // nulling surface between the validity check and unlockCanvasAndPost.
                            synchronized (SurfaceRenderer.this) {
                                if (surface != null && surface.isValid()) {
                                    Canvas canvas;
                                    try {
                                        canvas = surface.lockCanvas(null);
                                    } catch (IllegalArgumentException iae) {
                                        iae.printStackTrace();
                                        return;
                                    }
                                    try {
                                        // Fills the whole canvas first, so a frame without a
                                        // capture still shows a plain background matching the
                                        // car's dark or light mode.
                                        canvas.drawColor(carContext.isDarkMode() ? Color.DKGRAY : Color.LTGRAY);

                                        // A missing visible area falls back to the whole canvas;
                                        // for example, 800x480 gives (0, 0, 799, 479). An empty
                                        // one is reset to the same values, and since canvasBounds
                                        // is then surfaceBounds itself, that shared Rect is
                                        // rewritten in place.
                                        Rect canvasBounds = surfaceBounds;
                                        if (canvasBounds == null)
                                            canvasBounds = new Rect(0, 0, canvas.getWidth() - 1, canvas.getHeight() - 1);


                                        if (canvasBounds.isEmpty())
                                            canvasBounds.set(0, 0, canvas.getWidth() - 1, canvas.getHeight() - 1);

                                        if (MapEngine.isInitialized()) {
                                            // the first frame triggers one position update with the last known location
                                            if(!renderScheduled)
                                            {
                                                // Nothing in this class clears the flag, so the
                                                // extra position update happens once per renderer.
                                                // It runs on its own thread, so the render state is
                                                // not built while this draw holds the monitor and
                                                // the locked canvas.
                                                renderScheduled = true;
                                                Thread thread = new Thread(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        updateLocation(lastLocation, null, null);
                                                    }
                                                });
                                                thread.start();
                                            }
                                        }
                                        Bitmap bitmap = null;
                                        try {
                                            // The read lock keeps getOrCreateRenderState from
                                            // stopping and replacing renderState while its capture
                                            // is fetched.
                                            renderLock.readLock().lock();
                                            bitmap = ((renderState != null)?renderState.getScreenCapture():null);
                                        } finally {
                                            renderLock.readLock().unlock();
                                        }
                                        if (bitmap != null)
                                        {
                                            // The capture is drawn unscaled at the canvas origin;
                                            // ScreenCaptureListener already scaled it to the
                                            // render state's screenSize, and
                                            // getOrCreateRenderState rebuilds the state when that
                                            // differs from surfaceSize.
                                            canvas.drawBitmap(bitmap, 0, 0, null);
                                            if(logoBitmap == null)
                                            {
                                                // Built once on first use with the arguments 32,
                                                // which is (int)(30 * 1.094), and 30, then placed 10
                                                // pixels in from the canvas's bottom-right corner.
                                                logoBitmap = MapHelper.createBitmapDp(carContext,R.drawable.ic_aa_here_logo,(int)(30 * 1.094),30);
                                            }
                                            if(logoBitmap != null)
                                                canvas.drawBitmap(logoBitmap, canvas.getWidth() - logoBitmap.getWidth() - 10,  canvas.getHeight() - logoBitmap.getHeight() - 10 , null);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        // Posting in finally hands the canvas back even when
                                        // drawing threw; each lockCanvas must be paired with
                                        // unlockCanvasAndPost.
                                        surface.unlockCanvasAndPost(canvas);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            drawSemaphore.release();
                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Updated at the start of each updateLocation call, even before the engine is ready. It is
     * passed to each new RouteMapView and to the first frame's position update.
     */
    public Location lastLocation = null;
        /**
         * Records a visible area (isVisible) or a stable area, then decides the map mode; only a
         * visible area applies the map padding again. With the engine and a session up, it starts
         * a SurfaceRenderTask. If the visible area starts within 32 pixels of the top and the top
         * screen is a NavigationScreen, it switches the session to mode 2 and refreshes the
         * location unless the flag is set. Any other screen, or a top above 32 such as 100, resets
         * the map state instead.
         */
        public static void updateVisibleBounds(SurfaceRenderer renderer, Rect bounds, boolean isVisible) {
            if (bounds == null || renderer.surfaceBounds == null)
                return;
            synchronized (renderer) {
            renderer.visibleBounds = bounds;
            if(isVisible)
                renderer.applyMapPadding();


           if(MapEngine.isInitialized() && PoibaseCarAppService.session != null) {

                Thread thread = new Thread(new SurfaceRenderTask(renderer));
                thread.start();
                // The decision uses surfaceBounds, the last visible area, even when this call
                // passed a stable area.
                if(renderer.surfaceBounds.top <= 32)
                {
                    ScreenManager screenManager = (ScreenManager) renderer.carContext.getCarService(ScreenManager.class);
                    Screen currentScreen = screenManager.getTop();
                    if(currentScreen instanceof NavigationScreen)
                    {
                        if(!AppSettings.abstractSecondBit33554432.isFlagSet())
                        {
                            PoibaseCarAppService.session.lastMode = 2;
                            PoibaseCarAppService.session.setMapSuspended(false);
                            PoibaseCarAppService.session.refreshLocation(
                                    false);

                        }
                    }
                    else {
                        renderer.resetMapState();
                    }
                }
                else
                    renderer.resetMapState();
             }
            }
        }

    public final SurfaceCallback surfaceCallback = new SurfaceCallback() {
        public float scrollX = 0;
        public float scollY = 0;

        /**
         * The host hands over the car surface. Its size is what the render state renders for, so
         * the render state is built again for the new size on the next location update.
         */
        @Override
        public void onSurfaceAvailable(SurfaceContainer surfaceContainer) {
            synchronized (SurfaceRenderer.this) {
                surface = surfaceContainer.getSurface();
                surfaceSize = new Point(surfaceContainer.getWidth(), surfaceContainer.getHeight());
                // Setting rendering here enables drawFrame again after the flag was cleared
                // through setRendering(false).
                rendering = true;
            }
            new Thread(new SurfaceRenderTask(SurfaceRenderer.this)).start();
        }

        /**
         * The part of the surface that the host's own controls leave free.
         */
        @Override
        public void onVisibleAreaChanged(Rect visibleArea) {
            synchronized (SurfaceRenderer.this) {
                // Stored before updateVisibleBounds runs, since that method returns early while
                // surfaceBounds is null and computes the padding from it.
                surfaceBounds = visibleArea;
            }
            updateVisibleBounds(SurfaceRenderer.this, visibleArea, true);
        }

        @Override
        public void onStableAreaChanged(Rect stableArea) {
            // A stable area is recorded as visibleBounds but does not apply the padding again.
            updateVisibleBounds(SurfaceRenderer.this, stableArea, false);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceContainer surfaceContainer) {
            synchronized (SurfaceRenderer.this) {
                // rendering stays set, so drawFrame still starts threads, but each finds surface
                // null under the monitor and draws nothing until a new surface arrives.
                surface = null;
            }
        }

        /**
         * Notification when the surface has been scrolled. This may be the result of a user dragging
         * their finger on the surface (i.e., panning), or moving their finger while also pressing a button
         * to perform the physical equivalent of clicking and dragging (i.e.,
         * scrolling).
         *
         * @param distanceX the X-axis distance in pixels between the previous position of the event
         *                  and the most recent position
         * @param distanceY the Y-axis distance in pixels between the previous position of the event
         *                  and the most recent position
         */
        @Override
        public void onScroll(float distanceX, float distanceY) {

        }

        /**
         * Notification when the surface has been flung. Example of a fling is a user
         * dragging their finger quickly across the screen and lifting the finger before the
         * gesture has completed, leaving the view scrolling to continue even though the user is no longer
         * interacting with the surface.
         *
         * @param velocityX the velocity in the x direction
         * @param velocityY the velocity in the y direction
         */
        @Override
        public void onFling(float velocityX, float velocityY) {
            Log.e(AppUtils.TAG, "Fling velX " + velocityX + " velY " + velocityY);

        }

        /**
         * Notification when surface has been scaled. Example is a user pinch gesture done with
         * two fingers moving away or towards each to cause an object inside the surface canvas to be enlarged or shrunk.
         * The frame of reference will be that the surface is at the identity scale both in x and y axis at the start of
         * a gesture.
         *
         * @param focusX      the X coordinate of the pinch focus, between 0 and 1, left to right
         * @param focusY      the Y coordinate of the pinch focus, between 0 and 1, top to bottom
         * @param scaleFactor the magnitude of the scaling that has occurred
         */
        @Override
        public void onScale(float focusX, float focusY, float scaleFactor) {
            Log.e(AppUtils.TAG, "FocusX " + focusX + " FocusY " + focusY + " Scale " + scaleFactor);

        }

        /**
         * Notification that an object was clicked, at the given {@code x} and {@code y}
         * coordinate of the surface.
         *
         * @param x the x coordinate of the click
         * @param y the y coordinate of the click
         */
        @Override
        public void onClick(float x, float y) {

        }
    };
    /**
     * Returns null when addMarker refuses the poi. Markers are keyed by poi.poiId.
     */
    public final MapMarker getOrCreateMarker(CampingPoi poi)
    {
        // A hit returns the stored marker without touching the icon caches; a miss builds one
        // through addMarker and reads back what that stored.
        MapMarker mapMarker = markers.get(poi.poiId);
        if (mapMarker == null) {
            addMarker(poi);
            mapMarker = markers.get(poi.poiId);
        }
        return mapMarker;
    }
    /**
     * Builds a marker for the poi, stores it in markers and adds it to mapContainer, then returns
     * true; false means nothing was added. It needs mapContainer, which showMarkers creates, and a
     * non-empty categoryIds, whose first id picks the icon.
     */
    public final boolean addMarker(CampingPoi poi)
    {
        if (poi != null) {
            if (poi.categoryIds != null) {
                DiskIconCache iconCache = IconCaches.diskIconCache;
                ImageHolder image = iconCache.get(poi.categoryIds.get(0));
                if (image == null) {
                    // On a cache miss it loads the icon for that category and looks it up once
                    // more; if the icon is still absent, no marker is made.
                    iconCache.load(poi.categoryIds.get(0),1);
                    image = iconCache.get(poi.categoryIds.get(0));
                }
                if (image != null) {
                    // iconScale is capped at 5 and must not be negative: 8 becomes 5, 3 stays 3,
                    // and -1 refuses the marker.
                    int scale = Math.min(AppSettings.iconScale,5);
                    if(scale < 0)
                        return false;

                    Image icon = DiskIconCache.scaleImage(poi.getMainCategory(), image.image,scale);
                    Image img = poi.buildLabeledImage(icon);
                    if(img == null)
                        return false;
                    MapMarker mapMarker = null;
                    // Categories accepted by isValidRange get a labeled marker carrying the poi's
                    // name, the same text under each of six language codes.
                    if(RouteManager2.isValidRange(poi.getMainCategoryId())) {
                         mapMarker = new MapLabeledMarker(new GeoCoordinate(poi.latitude, poi.longitude), img);
                         ((MapLabeledMarker)mapMarker).setLabelText("ger",poi.getNameOrEmpty());
                        ((MapLabeledMarker)mapMarker).setLabelText("eng",poi.getNameOrEmpty());
                        ((MapLabeledMarker)mapMarker).setLabelText("fre",poi.getNameOrEmpty());
                        ((MapLabeledMarker)mapMarker).setLabelText("ita",poi.getNameOrEmpty());
                        ((MapLabeledMarker)mapMarker).setLabelText("spa",poi.getNameOrEmpty());
                        ((MapLabeledMarker)mapMarker).setLabelText("dut",poi.getNameOrEmpty());
                    }
                    else
                        mapMarker = new MapMarker(new GeoCoordinate(poi.latitude, poi.longitude), img);
                    Poi poicategory = poi.getMainCategory();

                    // Z-order: a main category id of -1 puts the marker at 3000, a navigation flag
                    // at 500, and otherwise the category's iconPriority applies. With none of
                    // these the marker keeps its default z-index.
                    if(poi.getMainCategoryId() == -1)
                    {
                        mapMarker.setZIndex(3000);
                    }
                    else
                    if(poi.hasNavigationFlag())
                    {
                        mapMarker.setZIndex(500);
                    }
                    else if(poicategory != null)
                        mapMarker.setZIndex(poicategory.iconPriority);
                    // The title is the name, or the activation text when the name is empty, cut to
                    // 30 characters plus "...". For example, a 45-character name becomes its first
                    // 30 characters and "...", 33 in all. Without either, no title is set.
                    if(poi.getNameOrEmpty().length() > 0) {
                        if(poi.getNameOrEmpty().length() > 30) {
                            mapMarker.setTitle(poi.getNameOrEmpty().substring(0, 30) + "...");
                        }
                        else
                        {
                            mapMarker.setTitle(poi.getNameOrEmpty());
                        }
                    }
                    else if(poi.getActivationText() != null && poi.getActivationText().length() > 0) {
                        if(poi.getActivationText().length() > 30) {
                            mapMarker.setTitle(poi.getActivationText().substring(0, 30) + "...");
                        }
                        else
                        {
                            mapMarker.setTitle(poi.getActivationText());
                        }
                    }
                    // Keyed by poiId; a second put for the same id replaces the entry.
                    markers.put(poi.poiId, mapMarker);
                    mapContainer.addMapObject(mapMarker);
                    return true;

                }
            }
        }
        return false;
    }

    /**
     * Size of the current car surface. getOrCreateRenderState compares it with the render state's
     * screenSize, and applyMapPadding uses it for the right and bottom margins.
     */
    public Point surfaceSize = null;

    /**
     * One permit, so at most one drawFrame thread draws at a time.
     */
    public final Semaphore drawSemaphore = new Semaphore(1);

    public Bitmap logoBitmap = null;

    /**
     * Replaced only in getOrCreateRenderState under the write lock; readers elsewhere take the
     * read lock and check for null.
     */
    public RouteMapView renderState = null;

    /**
     * Frames are drawn only while this is set: stopRendering clears it, a new surface sets it.
     */
    public boolean rendering = true;

    /**
     * Set while the session is resumed.
     */
    public boolean resumed = false;

    /**
     * reload clears it whether or not tiles were loaded.
     */
    public boolean reloadRequested = false;

    public final void setRendering(boolean rendering)
    {
        this.rendering = rendering;
    }

    /**
     * Loads the POI tiles of the current view again.
     */
    public final void reload()
    {
        // Under the read lock, the presenter and the map belong to one render state.
        try {
            renderLock.readLock().lock();
            if(renderState != null && renderState.presenter != null && renderState.map != null)
                renderState.presenter.loadTiles(renderState.map.getBoundingBox());
            reloadRequested = false;
        } finally {
            renderLock.readLock().unlock();
        }
    }
    public final void resetRenderTimestamp()
    {
        // A lastUpdate of 0 makes RenderFrameListener take the next capture at the first
        // onPostDraw once elapsedRealtime exceeds 100 or 200 ms.
        try {
            renderLock.readLock().lock();
            if(renderState != null)
                renderState.lastUpdate = 0;
        } finally {
            renderLock.readLock().unlock();
        }
    }

    public final void setAutoFollow(boolean autoFollow)
    {
        // autoCenter is the flag MapTransformListener checks before loading tiles after the map
        // moves.
        try {
            renderLock.readLock().lock();
            if(renderState != null)
                renderState.autoCenter = autoFollow;
        } finally {
            renderLock.readLock().unlock();
        }
    }
    public final void zoomToBoundingBox(GeoBoundingBox box)
    {
        // Kept both now and after the delayed zoom, so the next padding change in applyMapPadding
        // zooms to the box again with the new margins and then clears it; if the padding stays the
        // same, the box stays pending. The delayed run needs PoibaseCarAppService.session to be
        // set.
        pendingZoomBox = box;

        new Handler(carContext.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                if(PoibaseCarAppService.session.getMap() != null)
                {

                    PoibaseCarAppService.session.getMap().zoomTo(box, Map.Animation.NONE, -1.0F);
                    pendingZoomBox = box;
                    applyMapPadding();
                }
            }
        }, 300L);

    }
    /**
     * Switches NavigationHelper to display mode 2 and rebinds the POI layer to the render state's
     * presenter; a call while the mode is already 2 does nothing. Because the mode is set first, a
     * repeated call during the work also returns at once.
     */
    public final void resetMapState()
    {
        if(NavigationHelper.displayMode != 2)
        {
            NavigationHelper.setDisplayMode(2);
            try {
                renderLock.readLock().lock();
                if(renderState != null)
                {
                    if(renderState.presenter != null)
                        renderState.presenter.poiManager.applyTarget(renderState.presenter);
                    PoibaseApp.getInstance().mapHolder.refreshAll(null);
                    PoibaseApp.getInstance().mapHolder.setTarget(renderState.presenter);
                    // Clears both icon caches, including the disk icon cache that addMarker reads,
                    // so later markers load their icons again; the tiles for the presenter's map
                    // are then reloaded.
                    IconCaches.listenerCache.clear();
                    IconCaches.diskIconCache.clear();
                    if(renderState.presenter != null && renderState.presenter.getMap() != null)
                        renderState.presenter.loadTiles(renderState.presenter.getMap().getBoundingBox());
                }
            } finally {
                renderLock.readLock().unlock();
            }
            // Runs after the read lock is released and needs the session to be set.
            BaseActivity.getMapFor(PoibaseCarAppService.session.getCarContext(), false);
        }
    }
/**
 * Box for applyMapPadding to zoom to after its next padding change; set by zoomToBoundingBox.
 */
public GeoBoundingBox pendingZoomBox = null;

    /**
     * Rebuilds the render state when it is missing, has lost its map or off-screen renderer, or was
     * built for another surface size; the old one stops rendering. Without surfaceSize, it returns
     * the current value, which may be null.
     */
    public final RouteMapView getOrCreateRenderState() {

        if(surfaceSize != null) {
            // A rebuild is triggered, for example, by an 800x480 surface against a render state
            // made for 1024x600, or by a state whose map or off-screen renderer is null.
            if ((renderState == null || ((renderState.map == null || renderState.offScreenRenderer == null)) || !surfaceSize.equals(renderState.screenSize))) {
                try {
                    renderLock.writeLock().lock();
                    if(renderState != null)
                        renderState.stop();
                    renderState = new RouteMapView(surfaceSize,lastLocation, new SurfaceRendererListener(this));
                } finally {
                    renderLock.writeLock().unlock();
                }
                // the visible area may have come while the map was being built
                synchronized (this) {
                    applyMapPadding();
                }
            }
        }
        return renderState;
    }

    /**
     * Records the location, then moves the render state to it on a worker thread; a call on the
     * main thread posts itself again to a new thread and returns. Before the engine is
     * initialized, only lastLocation changes. The render state is created or rebuilt for the
     * current surface size before the position is applied, and element and ref are only passed
     * along to the reposted call.
     */
    public final void updateLocation(Location location, RoadElement element, RouteManager.RouteElementRef ref) {
        lastLocation = location;

        if (!MapEngine.isInitialized())
            return;
        if(AppUtils.isMainThread())
        {
            new Thread(new Runnable() {
                @Override public final void run() {
                    updateLocation(location, element,ref);
                }
            }).start();
            return;
        }
        getOrCreateRenderState();
        if (renderState != null) {

            if (recenterPending) {
                recenterPending = false;
            }
            try {
                renderLock.readLock().lock();
                if(renderState != null)
                    renderState.updatePosition(location, Map.Animation.LINEAR);
            } finally {
                renderLock.readLock().unlock();
            }

        }

    }
    /**
     * Turns the free part of the surface into map padding by doubling each margin between
     * surfaceBounds and the surface edge. For example, an 800x480 surface with bounds (100, 40,
     * 760, 470) gives left 200, top 80, right (800 - 760) * 2 = 80 and bottom (480 - 470) * 2 =
     * 20. It needs visibleBounds, surfaceBounds, a session with a map and an initialized engine.
     */
    public final void applyMapPadding()
    {
            Map map = null;
            if (visibleBounds != null) {
                if (surfaceBounds != null && PoibaseCarAppService.session != null && MapEngine.isInitialized()) {
                    map = PoibaseCarAppService.session.getMap();
                    if (map != null) {
                        int left = surfaceBounds != null ? surfaceBounds.left * 2 : 0;
                        int top = surfaceBounds != null ? surfaceBounds.top * 2 : 0;
                        final int right = (surfaceSize != null && surfaceBounds != null) ? (surfaceSize.x - surfaceBounds.right) * 2 : 0;
                        final int bottom = (surfaceSize != null && surfaceBounds != null) ? (surfaceSize.y - surfaceBounds.bottom) * 2 : 0;
                        // A negative margin, as with bounds reaching past the surface edge, skips
                        // the update.
                        if (left >= 0 && top >= 0 && right >= 0 && bottom >= 0) {
                            // Only a change of padding does anything. The padding is set before
                            // the pending zoom, so that zoom is made against the new margins, and
                            // the location is then refreshed.
                            if (map.getPadding()[0] != left || map.getPadding()[1] != top ||
                                    map.getPadding()[2] != right || map.getPadding()[3] != bottom) {
                                map.setPadding(
                                        left,
                                        top,
                                        right,
                                        bottom
                                );
                                if(pendingZoomBox != null)
                                {
                                    map.zoomTo(pendingZoomBox,Map.Animation.NONE,-1);
                                    pendingZoomBox = null;
                                }
                                PoibaseCarAppService.session
                                        .refreshLocation(
                                                false);

                            }
                        }
                    }
                }
            }
    }
    /**
     * With a poi, it only centers the session map on it at zoom 16 and leaves the markers alone.
     * With show and no poi, it rebuilds the marker container from pois and fits the map to them.
     * With neither, it takes the container off the map but keeps the markers. Each mode ends with
     * drawFrame(false), which waits up to 1000 ms for the draw permit.
     */
    public final void showMarkers(boolean show, ArrayList<Integer> pois, CampingPoi poi)
    {

        if(poi == null) {
            if (show) {
                // Markers are cleared from both the index and the container, so the list replaces
                // any earlier set instead of adding to it. The container is made once, at z-index
                // 3000.
                markers.clear();
                if (mapContainer == null) {
                    mapContainer = new MapContainer();
                    mapContainer.setZIndex(3000);
                }
                mapContainer.removeAllMapObjects();
                if (pois != null) {
                    GeoBoundingBox boundingBox = null;
                    for (Integer id : pois) {
                        // Pois missing from the bitmap cache, without categories or refused by
                        // addMarker are skipped and do not widen the box.
                        CampingPoi p = IconCaches.bitmapCache.getPoi(id);
                        if (p != null && p.categoryIds != null) {
                            if(addMarker(p))
                            {
                                // The box starts as a point at the first added poi and grows with
                                // each further one: a higher latitude moves the top edge, a lower
                                // one the bottom edge, a smaller longitude the left edge and a
                                // larger one the right edge.
                                if (boundingBox == null)
                                    boundingBox = new GeoBoundingBox(p.getCoordinate(), p.getCoordinate());
                                else {
                                    if (p.latitude > boundingBox.getTopLeft().getLatitude())
                                        boundingBox.setTopLeft(new GeoCoordinate(p.latitude, boundingBox.getTopLeft().getLongitude()));
                                    if (p.latitude < boundingBox.getBottomRight().getLatitude())
                                        boundingBox.setBottomRight(new GeoCoordinate(p.latitude, boundingBox.getBottomRight().getLongitude()));
                                    if (p.longitude < boundingBox.getTopLeft().getLongitude())
                                        boundingBox.setTopLeft(new GeoCoordinate(boundingBox.getTopLeft().getLatitude(), p.longitude));
                                    if (p.longitude > boundingBox.getBottomRight().getLongitude())
                                        boundingBox.setBottomRight(new GeoCoordinate(boundingBox.getBottomRight().getLatitude(), p.longitude));
                                }
                            }
                        }
                    }

                    if (PoibaseCarAppService.session.getMap() != null) {
                        // The container is added to the map even when no poi was added.
                        PoibaseCarAppService.session.getMap().addMapObject(mapContainer);
                        if (boundingBox != null) {
                            // A box of width 0, such as one poi or all at the same longitude, is
                            // centered on at its bottom-right corner at zoom 12. Otherwise the box
                            // gets a margin of 0.2 times the square root of its area on each axis
                            // before the zoom; for example, an area of 1,000,000 gives 200.
                            if(boundingBox.getWidth() == 0.0) {
                                PoibaseCarAppService.session.getMap().setCenter(boundingBox.getBottomRight(), Map.Animation.NONE, 12.0, 0.0f, 0.0f);
                            }
                            else {
                                int margins = (int) (Math.sqrt(boundingBox.getAreaSize()) * 0.2f);
                                boundingBox.expand(margins, margins);
                                PoibaseCarAppService.session.getMap().zoomTo(boundingBox, Map.Animation.NONE, 0, 0.0f);
                            }
                        }
                    }
                }
            } else {
                if (mapContainer != null && PoibaseCarAppService.session.getMap() != null)
                    PoibaseCarAppService.session.getMap().removeMapObject(mapContainer);
            }

        }
        else
        {
            Map map = PoibaseCarAppService.session.getMap();
            if(map != null)
                map.setCenter(poi.getCoordinate(), Map.Animation.BOW,16.0, 0,0);
        }
        drawFrame(false);

    }

    /**
     * POI markers keyed by poiId, filled by addMarker and cleared when showMarkers shows a new
     * list.
     */
    public final SparseArray<MapMarker> markers = new SparseArray<MapMarker>();
    /**
     * Created once by showMarkers and reused; addMarker adds into it.
     */
    public MapContainer mapContainer = null;
    /**
     * The remaining lifecycle callbacks do nothing; only onCreate registers anything.
     */
    @Override public final void onStop(LifecycleOwner owner) {
    }

    @Override public final void onStart(LifecycleOwner owner) {
    }

    @Override public final void onDestroy(LifecycleOwner owner) {
    }

    @Override public final void onResume(LifecycleOwner owner) {
    }

    @Override public final void onPause(LifecycleOwner owner) {
    }

    /**
     * renderScheduled is set by the first frame drawFrame paints with the engine up, so that
     * frame's position update runs only once.
     */
    public boolean recenterPending = false, renderScheduled = false;

    // Lets a screen capture callback of the render state trigger a redraw of this renderer
    static final class SurfaceRendererListener implements RouteMapView.MapStateListener {
        final SurfaceRenderer surfaceRenderer;

        SurfaceRendererListener(SurfaceRenderer surfaceRenderer) {
            this.surfaceRenderer = surfaceRenderer;
        }
    }
}
