// Stand-in for the HERE SDK's Map (not served): keeps centre, zoom, orientation, tilt, scheme, padding, features and map objects,
// converts between screen pixels and coordinates (Web Mercator, 256-pixel tiles) and tells its transform listeners of changes; draws nothing.
package com.here.android.mpa.mapping;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.ViewRect;
import com.nokia.maps.MapsEngine;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every setter here applies its change at once and ignores its Animation argument, unlike the HERE
 * SDK, where LINEAR and BOW move the camera over time. A burst of changes reaches each transform
 * listener as one start and end pair, posted to the main looper. That pair carries the state read
 * when the post runs.
 */
public class Map {
    public enum Animation {
        NONE, LINEAR, BOW
    }

    public enum FleetFeature {
        TRUCK_RESTRICTIONS, CONGESTION_ZONES, ENVIRONMENTAL_ZONES
    }

    public enum PedestrianFeature {
        CROSSWALK, STAIRS, BRIDGE, ELEVATOR, ESCALATOR, TUNNEL
    }

    public interface OnTransformListener {
        void onMapTransformStart();

        void onMapTransformEnd(MapState mapState);
    }

    /** Value of the zoom, orientation and tilt arguments that keeps the current value. */
    public static final double MOVE_PRESERVE_ZOOM_LEVEL = -1;

    private static final double MIN_ZOOM = 0;
    private static final double MAX_ZOOM = 20;
    private static final double SCREEN_DPI = 160;

    private GeoCoordinate center;
    private double zoomLevel = 10;
    private float orientation;
    private float tilt;
    private String mapScheme = "normal.day";
    private int width = 480;
    private int height = 800;
    private PointF transformCenter;
    private final int[] padding = new int[4];
    private boolean trafficInfoVisible;
    private boolean fadingAnimations = true;
    private EnumSet<FleetFeature> fleetFeatures = EnumSet.noneOf(FleetFeature.class);
    private EnumSet<PedestrianFeature> pedestrianFeatures = EnumSet.noneOf(PedestrianFeature.class);
    private final MapTrafficLayer trafficLayer = new MapTrafficLayer();
    private final PositionIndicator positionIndicator;
    private final List<MapObject> mapObjects = new ArrayList<>();
    private final List<OnTransformListener> transformListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean transformPending;

    public Map() {
        this(new PositionIndicator());
    }

    Map(PositionIndicator positionIndicator) {
        this.positionIndicator = positionIndicator;
        GeoCoordinate initial = MapsEngine.getInitialCenter();
        center = initial != null ? new GeoCoordinate(initial) : new GeoCoordinate(0, 0);
    }

    // ---- objects ----

    public synchronized boolean addMapObject(MapObject object) {
        if (object == null || mapObjects.contains(object)) {
            return false;
        }
        mapObjects.add(object);
        return true;
    }

    public synchronized boolean removeMapObject(MapObject object) {
        return mapObjects.remove(object);
    }

    public synchronized boolean addMapObjects(List<MapObject> objects) {
        boolean all = true;
        for (MapObject object : objects) {
            all &= addMapObject(object);
        }
        return all;
    }

    public synchronized boolean removeMapObjects(List<MapObject> objects) {
        boolean all = true;
        for (MapObject object : objects) {
            all &= removeMapObject(object);
        }
        return all;
    }

    /** Stand-in accessor: the objects added to this map, in the order added. */
    public synchronized List<MapObject> getMapObjects() {
        return new ArrayList<>(mapObjects);
    }

    // ---- transform listeners ----

    public void addTransformListener(OnTransformListener listener) {
        if (listener != null && !transformListeners.contains(listener)) {
            transformListeners.add(listener);
        }
    }

    public void removeTransformListener(OnTransformListener listener) {
        transformListeners.remove(listener);
    }

    /** Tells the transform listeners of a change, once per batch of changes, on the main looper. */
    private synchronized void transformed() {
        if (transformPending) {
            return;
        }
        transformPending = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MapState state;
                synchronized (Map.this) {
                    transformPending = false;
                    state = new MapState(new GeoCoordinate(center), zoomLevel, orientation, tilt);
                }
                for (OnTransformListener listener : transformListeners) {
                    listener.onMapTransformStart();
                }
                for (OnTransformListener listener : transformListeners) {
                    listener.onMapTransformEnd(state);
                }
            }
        });
    }

    // ---- camera ----

    public synchronized GeoCoordinate getCenter() {
        return new GeoCoordinate(center);
    }

    public void setCenter(GeoCoordinate center, Animation animation) {
        setCenter(center, animation, MOVE_PRESERVE_ZOOM_LEVEL, -1f, -1f);
    }

    /** Moves to center; a zoom level, orientation or tilt of -1 keeps the current value. */
    public void setCenter(GeoCoordinate center, Animation animation, double zoomLevel, float orientation, float tilt) {
        synchronized (this) {
            if (center != null) {
                this.center = new GeoCoordinate(center);
            }
            if (zoomLevel != MOVE_PRESERVE_ZOOM_LEVEL) {
                this.zoomLevel = clampZoom(zoomLevel);
            }
            if (orientation != -1f) {
                this.orientation = orientation;
            }
            if (tilt != -1f) {
                this.tilt = tilt;
            }
        }
        transformed();
    }

    /** Moves the coordinate now shown at the screen point into the centre. */
    public void setCenter(PointF point, Animation animation, double zoomLevel, float orientation, float tilt) {
        setCenter(pixelToGeo(point), animation, zoomLevel, orientation, tilt);
    }

    public synchronized double getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(double zoomLevel) {
        setZoomLevel(zoomLevel, Animation.NONE);
    }

    public void setZoomLevel(double zoomLevel, Animation animation) {
        synchronized (this) {
            this.zoomLevel = clampZoom(zoomLevel);
        }
        transformed();
    }

    public double getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public double getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    private static double clampZoom(double zoomLevel) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
    }

    public synchronized float getOrientation() {
        return orientation;
    }

    public void setOrientation(float orientation) {
        setOrientation(orientation, Animation.NONE);
    }

    public void setOrientation(float orientation, Animation animation) {
        synchronized (this) {
            this.orientation = orientation;
        }
        transformed();
    }

    public synchronized float getTilt() {
        return tilt;
    }

    public void setTilt(float tilt) {
        setTilt(tilt, Animation.NONE);
    }

    public void setTilt(float tilt, Animation animation) {
        synchronized (this) {
            this.tilt = tilt;
        }
        transformed();
    }

    /** Shows bbox in the view (inside the padding); an orientation of -1 keeps the current one. */
    public void zoomTo(GeoBoundingBox bbox, Animation animation, float orientation) {
        zoomTo(bbox, animation, orientation, -1f);
    }

    public void zoomTo(GeoBoundingBox bbox, Animation animation, float orientation, float tilt) {
        int w, h;
        synchronized (this) {
            w = Math.max(1, width - padding[0] - padding[2]);
            h = Math.max(1, height - padding[1] - padding[3]);
        }
        setCenter(bbox.getCenter(), animation, fitZoom(bbox, w, h), orientation, tilt);
    }

    /** Shows bbox inside the screen rectangle rect; an orientation of -1 keeps the current one. */
    public void zoomTo(GeoBoundingBox bbox, ViewRect rect, Animation animation, float orientation) {
        PointF anchor;
        synchronized (this) {
            center = bbox.getCenter();
            zoomLevel = fitZoom(bbox, Math.max(1, rect.getWidth()), Math.max(1, rect.getHeight()));
            if (orientation != -1f) {
                this.orientation = orientation;
            }
            anchor = anchor();
        }
        // The box centre has to show at the centre of rect, so the map centre moves the other way.
        float rx = rect.getX() + rect.getWidth() / 2f, ry = rect.getY() + rect.getHeight() / 2f;
        setCenter(pixelToGeo(new PointF(2 * anchor.x - rx, 2 * anchor.y - ry)), animation, MOVE_PRESERVE_ZOOM_LEVEL, -1f, -1f);
    }

    private static double fitZoom(GeoBoundingBox bbox, int w, int h) {
        double[] tl = mercator(bbox.getTopLeft()), br = mercator(bbox.getBottomRight());
        double dx = Math.abs(br[0] - tl[0]) * 256, dy = Math.abs(br[1] - tl[1]) * 256;
        double zx = dx > 0 ? log2(w / dx) : MAX_ZOOM, zy = dy > 0 ? log2(h / dy) : MAX_ZOOM;
        return clampZoom(Math.min(zx, zy));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    // ---- view ----

    public synchronized int getWidth() {
        return width;
    }

    public synchronized int getHeight() {
        return height;
    }

    /** Stand-in: the size in pixels of the view (or off-screen buffer) the map is shown in. */
    public void setViewSize(int width, int height) {
        synchronized (this) {
            if (width <= 0 || height <= 0 || (width == this.width && height == this.height)) {
                return;
            }
            this.width = width;
            this.height = height;
        }
        transformed();
    }

    public synchronized int[] getPadding() {
        return padding.clone();
    }

    public synchronized void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /** The screen point the centre is shown at (the middle of the view unless set). */
    public synchronized PointF getTransformCenter() {
        return new PointF(anchor().x, anchor().y);
    }

    public synchronized void setTransformCenter(PointF point) {
        transformCenter = point != null ? new PointF(point.x, point.y) : null;
    }

    private PointF anchor() {
        return transformCenter != null ? transformCenter : new PointF(width / 2f, height / 2f);
    }

    // ---- projection ----

    /** Normalised Web Mercator position (0..1 both ways, y growing southwards). */
    private static double[] mercator(GeoCoordinate c) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, c.getLatitude()));
        double s = Math.sin(Math.toRadians(lat));
        return new double[]{(c.getLongitude() + 180.0) / 360.0, 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)};
    }

    private static GeoCoordinate fromMercator(double x, double y) {
        double lon = x * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new GeoCoordinate(lat, (lon + 540.0) % 360.0 - 180.0);
    }

    /** The coordinate shown at a screen point. */
    public synchronized GeoCoordinate pixelToGeo(PointF point) {
        // Tilt is never applied in this projection, so the view stays flat even when a tilt is
        // set, unlike the HERE SDK, where a tilted map is drawn in perspective and screen points
        // away from the anchor map to other coordinates.
        double worldSize = 256 * Math.pow(2, zoomLevel);
        PointF a = anchor();
        double dx = point.x - a.x, dy = point.y - a.y;
        double r = Math.toRadians(orientation);
        double wx = dx * Math.cos(r) - dy * Math.sin(r), wy = dx * Math.sin(r) + dy * Math.cos(r);
        double[] m = mercator(center);
        return fromMercator(m[0] + wx / worldSize, Math.max(0, Math.min(1, m[1] + wy / worldSize)));
    }

    /** The screen point a coordinate is shown at (used to find tapped objects). */
    synchronized PointF geoToPixel(GeoCoordinate c) {
        double worldSize = 256 * Math.pow(2, zoomLevel);
        double[] m = mercator(center), p = mercator(c);
        double dxw = p[0] - m[0];
        if (dxw > 0.5) dxw -= 1;
        if (dxw < -0.5) dxw += 1;
        double wx = dxw * worldSize, wy = (p[1] - m[1]) * worldSize;
        double r = Math.toRadians(orientation);
        double dx = wx * Math.cos(r) + wy * Math.sin(r), dy = -wx * Math.sin(r) + wy * Math.cos(r);
        PointF a = anchor();
        return new PointF((float) (a.x + dx), (float) (a.y + dy));
    }

    /** The area the view shows. */
    public synchronized GeoBoundingBox getBoundingBox() {
        double top = -90, bottom = 90, left = 180, right = -180;
        for (PointF corner : new PointF[]{new PointF(0, 0), new PointF(width, 0), new PointF(0, height), new PointF(width, height)}) {
            GeoCoordinate c = pixelToGeo(corner);
            top = Math.max(top, c.getLatitude());
            bottom = Math.min(bottom, c.getLatitude());
            left = Math.min(left, c.getLongitude());
            right = Math.max(right, c.getLongitude());
        }
        return new GeoBoundingBox(new GeoCoordinate(top, left), new GeoCoordinate(bottom, right));
    }

    /** Map scale (1 : n) at the given zoom level and the centre's latitude, for a 160 dpi screen. */
    public synchronized double getScaleFromZoomLevel(double zoomLevel) {
        double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(center.getLatitude())) / Math.pow(2, zoomLevel);
        return metresPerPixel * SCREEN_DPI / 0.0254;
    }

    // ---- look ----

    public synchronized String getMapScheme() {
        return mapScheme;
    }

    public void setMapScheme(String scheme) {
        synchronized (this) {
            mapScheme = scheme;
        }
        transformed();
    }

    public MapTrafficLayer getMapTrafficLayer() {
        return trafficLayer;
    }

    public synchronized boolean isTrafficInfoVisible() {
        return trafficInfoVisible;
    }

    public synchronized void setTrafficInfoVisible(boolean visible) {
        trafficInfoVisible = visible;
    }

    public synchronized void setFleetFeaturesVisible(EnumSet<FleetFeature> features) {
        fleetFeatures = EnumSet.copyOf(features);
    }

    public synchronized void setPedestrianFeaturesVisible(EnumSet<PedestrianFeature> features) {
        pedestrianFeatures = EnumSet.copyOf(features);
    }

    public synchronized EnumSet<PedestrianFeature> getPedestrianFeaturesVisible() {
        return EnumSet.copyOf(pedestrianFeatures);
    }

    public synchronized void setFadingAnimations(boolean enabled) {
        fadingAnimations = enabled;
    }

    public PositionIndicator getPositionIndicator() {
        return positionIndicator;
    }
}
