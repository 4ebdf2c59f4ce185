/*
 * Decides when to warn about nearby speed cameras and camera sections, and turns each warning into
 * speech. collectCamerasAlong fills nearbyCameras from a longitude-sorted PointIndex around the
 * location. updateCameraStates then measures each camera, uses shouldWarn and findRoadMatch to
 * check heading and road, sets stage flags on the alerts and drops cameras out of range.
 * speakCameraDetails, speakSectionDetails, playCameraTone and announceSpeedLimit build
 * announcements as text or as raw clip ids pushed into SpeechQueue. SpeechQueue.playQueue hands a
 * snapshot to an AudioPlaybackThread, and getAudioStream and isRouteMode choose the output stream
 * that thread uses.
 */
package de.calrenix.poibase.services;

import android.app.UiModeManager;
import android.location.Location;
import android.media.AudioManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.SparseArray;


import com.google.android.gms.maps.model.LatLng;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolyline;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteElement;
import com.here.android.mpa.routing.RouteOptions;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.CockpitActivity;

import app.alerts.AlertSortComparator;
import app.alerts.DelayedAlertTask;
import app.alerts.SpeedCamAlert;
import androidx.core.content.ContextCompat;
import app.poi.data.CampingPoi;
import app.poi.data.PoiApiClient;
import app.routing.AppUtils;
import app.routing.BluetoothAudioRouter;
import app.routing.BluetoothScoController;
import app.routing.GeoUtils;
import app.routing.GpsSignalTracker;
import app.routing.PointIndex;
import app.routing.RouteManager;
import app.routing.RouteManager2;
import app.routing.RouteOverlay2;
import app.routing.TtsManager;
import app.ui2.NavigationListeners;
import iconcache.IconCaches;
import ui.style.BearingUtils;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class SpeedCameraWarner {
    /**
     * While TRUE, enqueue drops every clip id; text announcements passed to playQueue are not
     * affected.
     */
    public static Boolean suppressed = Boolean.FALSE;
    /**
     * Distance in meters to the closest camera in nearbyCameras at the last updateCameraStates
     * call, or 0 when there was none.
     */
    public int minDistance;
    /**
     * Cameras within the search radius, keyed by POI id; each alert keeps its stage flags across
     * updates until updateCameraStates removes it.
     */
    public final SparseArray<SpeedCamAlert> nearbyCameras = new SparseArray<>(8);
    /**
     * Cameras that reached a warning stage, except those of main category 116930; entries are
     * removed under the same keys as nearbyCameras.
     */
    public final SparseArray<SpeedCamAlert> warnedCameras = new SparseArray<>(4);
    /**
     * lastIndex of the last section camera announced; another camera of the same section is
     * announced again only when speeding.
     */
    public int lastLinkedId = -1;
    public final SpeechQueue speechQueue = new SpeechQueue();

    /**
     * Collects raw clip ids for one announcement; all access to items is locked on the list
     * because announcements are queued and played from different threads.
     */
    public final class SpeechQueue {
        public final LinkedList<Integer> items = new LinkedList<>();

        public final void enqueue(Integer resId) {
            if (!SpeedCameraWarner.suppressed) {
                synchronized (this.items) {
                    this.items.add(resId);
                }
            }
        }

        public final void clearQueue() {
            synchronized (this.items) {
                this.items.clear();
            }
        }

        /**
         * Every early return clears the queue, so clips of a skipped announcement never carry over
         * into the next one. Playback is skipped while navigating without the interruptSpeech
         * flag, while TtsManager is already speaking, on a pedestrian route and, with
         * phoneStateEnabled, during a call.
         */
        public final void playQueue(String text) {
            if (NavigationListeners.navigating) {
                if (!AppSettings.interruptSpeech.isFlagSet()) {
                    clearQueue();
                    return;
                }
                GpsSignalTracker gpsState = NavigationListeners.gpsState;
            }
            if (TtsManager.speaking) {
                clearQueue();
                return;
            }
            MapRoute mapRoute = RouteManager.getActiveMapRoute();
            boolean speakerForced = false;
            if (mapRoute != null) {
                Route route = RouteManager.getActiveMapRoute().getRoute();
                // Warnings are suppressed while routing on foot
                if (route != null && route.getRoutePlan().getRouteOptions().getTransportMode() == RouteOptions.TransportMode.PEDESTRIAN) {
                    Reference reference = BaseActivity.activityRef;
                    // The toast is posted only if an activity is still referenced; the queue is
                    // cleared either way.
                    if (reference != null && reference.get() != null) {
                        BaseActivity.activityRef.get().runOnUiThread(new SuppressedToastRunnable());
                    }
                    clearQueue();
                    return;
                }
            }
            if (AppSettings.phoneStateEnabled.isFlagSet() && ContextCompat.checkSelfPermission(PoibaseApp.getInstance(), "android.permission.READ_PHONE_STATE") == 0) {
                TelephonyManager telephonyManager = (TelephonyManager) PoibaseApp.getInstance().getSystemService("phone");
                // Call state 0 is idle, so any other state means a call is ringing or active.
                if (telephonyManager != null && telephonyManager.getCallState() != 0) {
                    clearQueue();
                    return;
                }
            }
            Queue queue;
            synchronized (this.items) {
                // Snapshot and clear happen under one lock, so clips enqueued by another thread
                // afterwards belong to the next announcement.
                queue = (Queue) this.items.clone();
                this.items.clear();
            }
            // bluetoothMode 2 always uses Bluetooth, mode 0 only while a Bluetooth route is
            // active, any other mode never; the result also becomes delayStart of the playback
            // thread.
            int mode = AppSettings.bluetoothMode;
            boolean bluetooth = mode == 2;
            if (mode == 0) {
                bluetooth = BluetoothAudioRouter.isRouteActive();
            }
            // bluetoothMode 3 leaves the router and the speakerphone untouched.
            if (AppSettings.bluetoothMode != 3) {
                if (bluetooth) {
                    BluetoothAudioRouter.setMode(1);
                } else if (SpeedCameraWarner.isRouteMode()) {
                    BluetoothAudioRouter.setMode(0);
                    UiModeManager uiModeManager = (UiModeManager) PoibaseApp.getInstance().getSystemService("uimode");
                    // UI mode type 3 is car mode. speakerForced becomes true when the speakerphone
                    // was found off, even if turning it on then threw, and false when it was
                    // already on or the check threw; the playback thread then turns it off
                    // afterwards.
                    if (BluetoothAudioRouter.isBluetoothAudioOn() || uiModeManager.getCurrentModeType() == 3) {
                        AudioManager audioManager = (AudioManager) PoibaseApp.getInstance().getSystemService("audio");
                        boolean switchedOn = true;
                        try {
                            if (audioManager.isSpeakerphoneOn()) {
                                switchedOn = false;
                            } else {
                                try {
                                    audioManager.setSpeakerphoneOn(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            switchedOn = false;
                        }
                        speakerForced = switchedOn;
                    }
                } else {
                    BluetoothAudioRouter.setMode(0);
                }
            }
            new AudioPlaybackThread(bluetooth, speakerForced, text, queue).start();
        }
    }

    /**
     * Result of findRoadMatch: roads holds every road element walked, path their joined geometry,
     * endPoint the far end reached in the travel direction and road the last element considered,
     * which may be null.
     */
    public static final class RouteMatch {
        public HashSet<RoadElement> roads;
        public GeoPolyline path;
        public GeoCoordinate endPoint;
        public RoadElement road;
    }

    /**
     * Scores 0 to 3, one point each for the same non-empty road name, the same non-empty route
     * name and equal attribute sets; e.g. same name and attributes but another route name gives 2.
     * A second road closed to cars or to through traffic always scores 0.
     */
    public static int matchScore(RoadElement roadElement, RoadElement roadElement2) {
        String roadName = roadElement.getRoadName();
        String roadName2 = roadElement2.getRoadName();
        AtomicInteger counter = AppUtils.idCounter;
        boolean sameRoute = true;
        int score = 0;
        if (roadName != null && roadName2 != null && roadName.length() > 0 && roadName.compareTo(roadName2) == 0) {
            score = 1;
        }
        String routeName = roadElement.getRouteName();
        String routeName2 = roadElement2.getRouteName();
        if (routeName == null || routeName2 == null || routeName.length() <= 0 || routeName.compareTo(routeName2) != 0) {
            sameRoute = false;
        }
        if (sameRoute) {
            score++;
        }
        if (roadElement.getAttributes().equals(roadElement2.getAttributes())) {
            score++;
        }
        if (roadElement2.getAttributes().contains(RoadElement.Attribute.DIR_NO_CARS) || roadElement2.getAttributes().contains(RoadElement.Attribute.NO_THROUGH_TRAFFIC)) {
            return 0;
        }
        return score;
    }

    // Follows the road ahead of the location until maxDistance is covered
    public static RouteMatch findRoadMatch(RouteManager.RouteElementRef routeRef, Location location, int maxDistance, boolean stopAtLimitChange, boolean highwayFilter) {
        // Without an active route the road network is walked from the road under the position;
        // with a route the route elements are walked from routeRef.elementIndex. A failed road
        // lookup returns null.
        RouteMatch routeMatch = new RouteMatch();
        GeoCoordinate position = new GeoCoordinate(location.getLatitude(), location.getLongitude());
        routeMatch.road = null;
        if (routeRef == null || !RouteManager.hasActiveRoute()) {
            try {
                routeMatch.road = RoadElement.getRoadElement(position, "GER");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (routeMatch.road == null) {
                return null;
            }
            // With highwayFilter and highwaysOnly set, a start off the highway gives no match.
            if (highwayFilter && AppSettings.highwaysOnly.isFlagSet() && !routeMatch.road.getAttributes().contains(RoadElement.Attribute.HIGHWAY)) {
                return null;
            }
            float speedLimit = routeMatch.road.getSpeedLimit();
            List<GeoCoordinate> geometry = routeMatch.road.getGeometry();
            if (geometry.size() > 1) {
                routeMatch.roads = new HashSet<>(80);
                routeMatch.roads.add(routeMatch.road);
                routeMatch.path = new GeoPolyline(geometry);
                int nearestIndex = routeMatch.path.getNearestIndex(position);
                // Keeps nearestIndex + 1 inside the polyline: a position nearest the last point
                // uses the last segment.
                if (nearestIndex >= routeMatch.path.getNumberOfPoints() - 1) {
                    nearestIndex--;
                }
                GeoCoordinate point = routeMatch.path.getPoint(nearestIndex);
                GeoCoordinate point2 = routeMatch.path.getPoint(nearestIndex + 1);
                // The heading of the nearest segment is used; the GPS bearing is the fallback only
                // when a point is missing.
                int heading = (point == null || point2 == null) ? (int) location.getBearing() : (int) BearingUtils.computeHeading(new LatLng(point.getLatitude(), point.getLongitude()), new LatLng(point2.getLatitude(), point2.getLongitude()));
                if (heading < 0) {
                    heading += 360;
                }
                // Opposite heading kept in 0..359, e.g. 90 gives 270 and 20 gives 200.
                int reverse = heading - 180;
                int reverseHeading = reverse < 0 ? reverse + 360 : reverse;
                location.getBearing();
                // The road is followed toward its last point when the GPS bearing is closer to the
                // segment heading than to its opposite, otherwise toward its first point.
                boolean forward = GeoUtils.bearingDifference(heading, (int) location.getBearing()) < GeoUtils.bearingDifference(reverseHeading, (int) location.getBearing());
                if (forward) {
                    GeoPolyline path = routeMatch.path;
                    routeMatch.endPoint = path.getPoint(path.getNumberOfPoints() - 1);
                } else {
                    routeMatch.endPoint = routeMatch.path.getPoint(0);
                }
                GeoCoordinate endPoint = routeMatch.endPoint;
                // Walking on only starts when the road end is nearer than maxDistance or unknown.
                boolean searching = endPoint == null || position.distanceTo(endPoint) < maxDistance;
                while (searching) {
                    LatLng from;
                    LatLng to;
                    // travelHeading is the direction of the last step into the current end point,
                    // used to choose the direction on the next road.
                    if (forward) {
                        routeMatch.endPoint = geometry.get(geometry.size() - 1);
                        from = new LatLng(geometry.get(geometry.size() - 2).getLatitude(), geometry.get(geometry.size() - 2).getLongitude());
                        to = new LatLng(routeMatch.endPoint.getLatitude(), routeMatch.endPoint.getLongitude());
                    } else {
                        routeMatch.endPoint = geometry.get(0);
                        from = new LatLng(geometry.get(1).getLatitude(), geometry.get(1).getLongitude());
                        to = new LatLng(routeMatch.endPoint.getLatitude(), routeMatch.endPoint.getLongitude());
                    }
                    double travelHeading = BearingUtils.computeHeading(from, to);
                    if (travelHeading < 0.0d) {
                        travelHeading += 360.0d;
                    }
                    // A zero-size box at the end point fetches the road elements that meet there.
                    GeoBoundingBox geoBoundingBox = new GeoBoundingBox(new GeoCoordinate(routeMatch.endPoint), 0.0f, 0.0f);
                    List<RoadElement> list;
                    try {
                        list = RoadElement.getRoadElements(geoBoundingBox, "GER");
                    } catch (Exception e) {
                        e.printStackTrace();
                        list = null;
                    }
                    if (list == null) {
                        return null;
                    }
                    RoadElement best = null;
                    int bestScore = -1;
                    for (RoadElement next : list) {
                        // Only elements other than the current road, and with highwayFilter and
                        // highwaysOnly only highways, are candidates. The first candidate is taken
                        // unscored; its score is computed once a second one appears, and a later
                        // candidate replaces it only with a strictly higher score, so ties keep
                        // the earlier one.
                        if (next.getIdentifier() != null && !next.getIdentifier().equals(routeMatch.road.getIdentifier()) && (!highwayFilter || !AppSettings.highwaysOnly.isFlagSet() || next.getAttributes().contains(RoadElement.Attribute.HIGHWAY))) {
                            if (best == null) {
                                best = next;
                                bestScore = -1;
                                continue;
                            }
                            if (bestScore == -1) {
                                bestScore = matchScore(routeMatch.road, best);
                            }
                            int score = matchScore(routeMatch.road, next);
                            if (score > bestScore) {
                                best = next;
                                bestScore = score;
                            }
                        }
                    }
                    routeMatch.road = best;
                    // Reaching a road already walked ends the search, which stops the walk from
                    // going in circles.
                    if (best != null && routeMatch.roads.contains(best)) {
                        searching = false;
                        continue;
                    }
                    RoadElement road = routeMatch.road;
                    if (road != null && road.getGeometry().size() > 1) {
                        geometry = routeMatch.road.getGeometry();
                        routeMatch.roads.add(routeMatch.road);
                        routeMatch.path.add(geometry);
                        routeMatch.endPoint = geometry.get(geometry.size() - 1);
                        // endHeading runs along the road toward its last point and startHeading
                        // toward its first; the end whose heading is closer to travelHeading
                        // becomes the new endPoint.
                        int endHeading = (int) BearingUtils.computeHeading(new LatLng(geometry.get(geometry.size() - 2).getLatitude(), geometry.get(geometry.size() - 2).getLongitude()), new LatLng(routeMatch.endPoint.getLatitude(), routeMatch.endPoint.getLongitude()));
                        if (endHeading < 0) {
                            endHeading += 360;
                        }
                        routeMatch.endPoint = geometry.get(0);
                        int startHeading = (int) BearingUtils.computeHeading(new LatLng(geometry.get(1).getLatitude(), geometry.get(1).getLongitude()), new LatLng(routeMatch.endPoint.getLatitude(), routeMatch.endPoint.getLongitude()));
                        if (startHeading < 0) {
                            startHeading += 360;
                        }
                        int currentHeading = (int) travelHeading;
                        if (GeoUtils.bearingDifference(endHeading, currentHeading) < GeoUtils.bearingDifference(startHeading, currentHeading)) {
                            routeMatch.endPoint = geometry.get(geometry.size() - 1);
                            forward = true;
                        } else {
                            forward = false;
                        }
                        // The walk continues while the new end is closer than maxDistance; with
                        // stopAtLimitChange a road with another speed limit ends it, and so does a
                        // missing road or one with fewer than two points.
                        searching = position.distanceTo(routeMatch.endPoint) < maxDistance;
                        if (!stopAtLimitChange || routeMatch.road.getSpeedLimit() == speedLimit) {
                            continue;
                        }
                        routeMatch.road.getSpeedLimit();
                    }
                    searching = false;
                }
                return routeMatch;
            }
            return null;
        }
        try {
            routeMatch.road = routeRef.match.getRoadElement();
            // Without a road element or route elements the result has only road set, with roads,
            // path and endPoint null; shouldWarn checks endPoint before it touches roads.
            if (routeMatch.road != null && RouteManager.getActiveMapRoute() != null && RouteManager.getActiveMapRoute().getRoute().getRouteElements() != null) {
                float speedLimit = routeMatch.road.getSpeedLimit();
                List<RouteElement> elements = RouteManager.getActiveMapRoute().getRoute().getRouteElements().getElements();
                int size = elements.size();
                routeMatch.roads = new HashSet<>(16);
                // Elements are appended until the end point is at least maxDistance from the
                // position or, with stopAtLimitChange, the speed limit differs from that of the
                // starting road; any exception gives null.
                for (int index = routeRef.elementIndex; index < size; index++) {
                    RouteElement routeElement = elements.get(index);
                    List<GeoCoordinate> elementGeometry = routeElement.getGeometry();
                    routeMatch.roads.add(routeElement.getRoadElement());
                    routeMatch.endPoint = elementGeometry.get(elementGeometry.size() - 1);
                    GeoPolyline path = routeMatch.path;
                    if (path == null) {
                        routeMatch.path = new GeoPolyline(elementGeometry);
                    } else {
                        path.add(elementGeometry);
                    }
                    routeMatch.road = routeElement.getRoadElement();
                    boolean farEnough = position.distanceTo(routeMatch.endPoint) >= maxDistance;
                    if ((stopAtLimitChange && routeMatch.road.getSpeedLimit() != speedLimit) || farEnough) {
                        return routeMatch;
                    }
                }
                return routeMatch;
            }
            return routeMatch;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Direction 0 steps forward with next, any other direction steps backward with previous; null
     * marks the end of the list.
     */
    public static PointIndex.PointEntry stepPoint(int direction, ListIterator iterator) {
        if (direction != 0) {
            if (!iterator.hasPrevious()) {
                return null;
            }
            return (PointIndex.PointEntry) iterator.previous();
        }
        if (!iterator.hasNext()) {
            return null;
        }
        return (PointIndex.PointEntry) iterator.next();
    }

    /**
     * Names that are plain numbers, optionally negative, decimal or ending in "er", get a "z"
     * prefix because Android resource names cannot start with a digit, e.g. "100" looks up "z100"
     * and "3er" looks up "z3er". getIdentifier returns 0 when no clip exists.
     */
    public static int getRawResourceId(String name) {
        AtomicInteger counter = AppUtils.idCounter;
        String resourceName = name.matches("-?\\d+(\\.\\d+)?(er)?") ? "z".concat(name) : name;
        return PoibaseApp.getInstance().getResources().getIdentifier(resourceName, "raw", PoibaseApp.getInstance().getPackageName());
    }

    /**
     * Stream 6 is chosen while Bluetooth SCO is connected or connecting, unless bluetoothMode is
     * 1, the display mode is 2 or a session is active. Otherwise STREAM_VOICE_CALL (0) is used
     * only in route mode with Bluetooth audio on and bluetoothMode not 3, and STREAM_MUSIC (3) in
     * every other case.
     */
    public static int getAudioStream() {
        if (AppSettings.bluetoothMode != 1) {
            BluetoothScoController state = BluetoothAudioRouter.state;
            if ((state.scoConnected || state.scoConnecting) && NavigationHelper.displayMode != 2 && !NavigationHelper.isSessionActive()) {
                return 6;
            }
        }
        return (AppSettings.bluetoothMode == 3 || !isRouteMode() || !BluetoothAudioRouter.isBluetoothAudioOn()) ? 3 : 0;
    }

    /**
     * Warns only within warnDistance, when the camera lies within half the search angle of the
     * travel bearing and its direction, if set, also fits. For example bearing 350 and
     * bearingToCamera 10 differ by 340, folded to 20, which is ahead with a searchAngle of 60.
     */
    public static boolean shouldWarn(SpeedCamAlert speedCamAlert, Location location, RouteManager.RouteElementRef routeRef, int warnDistance, int distance, int bearingToCamera, boolean speeding) {
        if (distance < warnDistance) {
            int abs = Math.abs(((int) location.getBearing()) - bearingToCamera);
            boolean ahead = (abs > 180 ? 360 - abs : abs) < AppSettings.searchAngle / 2;
            int direction = speedCamAlert.primaryLimit;
            int otherDirection = speedCamAlert.secondaryLimit;
            boolean matchesDirection;
            // Integer.MIN_VALUE means the camera has no direction; otherwise either primaryLimit
            // or secondaryLimit must lie within half the search angle of the bearing.
            if (direction != Integer.MIN_VALUE) {
                int bearing = (int) location.getBearing();
                int abs2 = Math.abs(bearing - direction);
                if ((abs2 > 180 ? 360 - abs2 : abs2) >= AppSettings.searchAngle / 2) {
                    if (otherDirection != Integer.MIN_VALUE) {
                        int abs3 = Math.abs(bearing - otherDirection);
                        matchesDirection = (abs3 > 180 ? 360 - abs3 : abs3) < AppSettings.searchAngle / 2;
                    } else {
                        matchesDirection = false;
                    }
                } else {
                    matchesDirection = true;
                }
            } else {
                matchesDirection = true;
            }
            if (ahead && matchesDirection) {
                GeoCoordinate position = new GeoCoordinate(location.getLatitude(), location.getLongitude());
                GeoCoordinate cameraPosition = new GeoCoordinate(speedCamAlert.latitude, speedCamAlert.longitude);
                boolean offRoute = false;
                // The off-route test runs only when a road exists under the camera and the matched
                // road ahead reaches at least distance and does not contain that road. The camera
                // is then projected onto the path segment at its nearest point and its closer
                // neighbour, and counts as off route when 20 m or more away or when the projection
                // fails.
                if (cameraPosition.isValid()) {
                    GeoCoordinate previous = null;
                    RoadElement roadElement;
                    try {
                        roadElement = RoadElement.getRoadElement(cameraPosition, "GER");
                    } catch (Exception e) {
                        e.printStackTrace();
                        roadElement = null;
                    }
                    if (roadElement != null && !(roadElement.getGeometryLength() <= 0.0d)) {
                        RouteMatch match = findRoadMatch(routeRef, location, distance, false, false);
                        if (match != null) {
                            GeoCoordinate endPoint = match.endPoint;
                            if (endPoint != null && position.distanceTo(endPoint) >= distance && !match.roads.contains(roadElement)) {
                                int nearestIndex = match.path.getNearestIndex(cameraPosition);
                                int nextIndex = nearestIndex + 1;
                                GeoCoordinate next = nextIndex < match.path.getNumberOfPoints() ? match.path.getPoint(nextIndex) : null;
                                int nextDistance = (next != null && next.isValid()) ? (int) cameraPosition.distanceTo(next) : Integer.MAX_VALUE;
                                if (nearestIndex > 0) {
                                    previous = match.path.getPoint(nearestIndex - 1);
                                }
                                GeoCoordinate neighbour = previous != null && previous.isValid() && cameraPosition.distanceTo(previous) < nextDistance ? previous : next;
                                ArrayList<GeoCoordinate> segment = new ArrayList<>(2);
                                segment.add(match.path.getPoint(nearestIndex));
                                segment.add(neighbour);
                                GeoCoordinate projectOntoPolyline = GeoUtils.projectOntoPolyline(cameraPosition, segment);
                                if (projectOntoPolyline != null && projectOntoPolyline.isValid()) {
                                    projectOntoPolyline.toString();
                                    offRoute = !(cameraPosition.distanceTo(projectOntoPolyline) < 20.0d);
                                } else {
                                    offRoute = true;
                                }
                            }
                        }
                    }
                }
                // Past the off-route test the result is true whether or not the driver is
                // speeding.
                if (offRoute) {
                    return false;
                }
                if (speeding) {
                    return true;
                }
                String label = speedCamAlert.getLabel();
                if (label != null) {
                    label.startsWith("potentialMobile");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Each call starts another thread running a new DelayedAlertTask.
     */
    public static void startWorker() {
        new Thread(new DelayedAlertTask()).start();
    }

    /**
     * True only with bluetoothMode 1 while no navigation session is active.
     */
    public static boolean isRouteMode() {
        return AppSettings.bluetoothMode == 1 && !NavigationHelper.isSessionActive();
    }

    public final void collectCamerasAlong(PointIndex pointIndex, Location location, int radius) {
        double longitude = location.getLongitude();
        int index = -1;
        try {
            // A missing longitude gives the insertion point, e.g. -4 becomes 3. If the search
            // throws, index stays -1, listIterator then throws and the method returns with nothing
            // added.
            index = Collections.binarySearch(pointIndex.entries, new PointIndex.PointEntry(longitude));
            if (index < 0) {
                index = ~index;
            }
        } catch (ArrayIndexOutOfBoundsException ignored) {
        }
        GeoUtils.Bounds boundsAroundLocation = GeoUtils.boundsAroundLocation(radius, location);
        // Direction 0 walks forward from index and direction 1 backward from index - 1, so each
        // entry is visited at most once.
        for (int direction = 0; direction < 2; direction++) {
            CopyOnWriteArrayList<PointIndex.PointEntry> entries = pointIndex.entries;
            ListIterator<PointIndex.PointEntry> listIterator;
            try {
                listIterator = entries.listIterator(index);
            } catch (IndexOutOfBoundsException e) {
                return;
            }
            for (PointIndex.PointEntry entry = stepPoint(direction, listIterator); entry != null; entry = stepPoint(direction, listIterator)) {
                CampingPoi campingPoi = entry.point;
                double lon = campingPoi.longitude;
                // Entries are sorted by longitude, so the search ends outside the bounds
                if (!(lon >= boundsAroundLocation.minLon) || !(lon <= boundsAroundLocation.maxLon)) {
                    break;
                }
                double lat = campingPoi.latitude;
                if (lat >= boundsAroundLocation.minLat && lat <= boundsAroundLocation.maxLat) {
                    Location destination = new Location("dest");
                    destination.setLongitude(entry.point.longitude);
                    destination.setLatitude(entry.point.latitude);
                    // Cameras already present keep their alert and flags; only new ones get a
                    // fresh SpeedCamAlert.
                    if (((int) location.distanceTo(destination)) < radius) {
                        SparseArray<SpeedCamAlert> sparseArray = this.nearbyCameras;
                        if (sparseArray.get(entry.point.poiId) == null) {
                            int poiId = entry.point.poiId;
                            sparseArray.put(poiId, new SpeedCamAlert(IconCaches.bitmapCache.getPoi(poiId)));
                        }
                    }
                }
            }
        }
    }

    /**
     * For text, a miles value is rounded to the nearest ten, e.g. 62.1 becomes 60. For clips, the
     * number clip "z" plus the limit is skipped when it does not exist, while the surrounding
     * clips still play unless shortAnnouncement is set.
     */
    public final void announceSpeedLimit(int limit) {
        boolean english = AppSettings.englishLanguage.isFlagSet();
        SpeechQueue speechQueue = this.speechQueue;
        if (english || AppSettings.ttsVoice.isFlagSet()) {
            int spokenLimit = limit;
            if (AppSettings.useMiles.isFlagSet()) {
                spokenLimit = (int) (Math.round(AppUtils.kmToMiles(spokenLimit) / 10.0d) * 10L);
            }
            speechQueue.playQueue(AppSettings.shortAnnouncement.isFlagSet() ? Integer.toString(spokenLimit) : PoibaseApp.getInstance().getString(R.string.speed_limit) + " " + spokenLimit + " " + PoibaseApp.getInstance().getString(R.string.exceeded) + "!");
            return;
        }
        int identifier = PoibaseApp.getInstance().getResources().getIdentifier("z" + limit, "raw", PoibaseApp.getInstance().getPackageName());
        AppSettings.FlagBit shortAnnouncement = AppSettings.shortAnnouncement;
        if (!shortAnnouncement.isFlagSet()) {
            speechQueue.enqueue(Integer.valueOf(R.raw.tempolimit));
        }
        if (identifier != 0) {
            speechQueue.enqueue(Integer.valueOf(identifier));
        }
        if (!shortAnnouncement.isFlagSet()) {
            speechQueue.enqueue(Integer.valueOf(R.raw.ueberschritten));
        }
        speechQueue.playQueue(null);
    }

    /**
     * warnDistance is the first-warning distance for the current speed and closeDistance the
     * distance for half of firstWarning. Flag 1 marks the first warning, flag 2 the second, flag 4
     * a speeding warning and flag 8 a held-back camera. Cameras beyond warnDistance or failing the
     * wider shouldWarn are dropped and their flags cleared.
     */
    public final void updateCameraStates(Location location, RouteManager.RouteElementRef routeRef) {
        this.minDistance = Integer.MAX_VALUE;
        location.getBearing();
        ArrayList<Integer> removedKeys = new ArrayList<>();
        int warnDistance = GeoUtils.estimateDistance((int) GeoUtils.msToKmh(location.getSpeed()), AppSettings.firstWarning);
        int closeDistance = GeoUtils.estimateDistance((int) GeoUtils.msToKmh(location.getSpeed()), AppSettings.firstWarning / 2);
        SparseArray<SpeedCamAlert> sparseArray = this.nearbyCameras;
        SparseArray<SpeedCamAlert> warned = this.warnedCameras;
        for (int i = 0; i < sparseArray.size(); i++) {
            SpeedCamAlert valueAt = sparseArray.valueAt(i);
            int keyAt = sparseArray.keyAt(i);
            float[] results = new float[3];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), valueAt.latitude, valueAt.longitude, results);
            int distance = (int) results[0];
            if (distance < this.minDistance) {
                this.minDistance = distance;
            }
            // Average of the initial and final bearing from distanceBetween, moved into 0..359
            // when negative, e.g. -10 becomes 350.
            int bearingToCamera = (int) ((results[1] + results[2]) / 2.0f);
            if (bearingToCamera < 0) {
                bearingToCamera += 360;
            }
            if (distance > warnDistance) {
                removedKeys.add(Integer.valueOf(keyAt));
            } else {
                valueAt.sortKey = distance;
                if (distance < valueAt.distance) {
                    valueAt.distance = distance;
                }
                // Speeding when exceedingSpeed is not -1 and the limit is below speed minus
                // tolerance, e.g. limit 80 at 95 km/h with tolerance 10 gives 80 < 85.
                boolean speeding = AppSettings.exceedingSpeed > -1 && valueAt.getLimit() < GeoUtils.msToKmh(location.getSpeed()) - AppSettings.exceedingSpeed;
                boolean keep;
                // Second stage, inside closeDistance: it fires when flag 2 is not yet set, and
                // once more when speeding first occurs.
                if (shouldWarn(valueAt, location, routeRef, closeDistance, distance, bearingToCamera, speeding) && keyAt != PoiApiClient.pendingPoiId) {
                    if (!valueAt.hasFlag(2) || speeding && !valueAt.hasFlag(4)) {
                        if (speeding) {
                            valueAt.addFlag(4);
                        }
                        CampingPoi poi = IconCaches.bitmapCache.getPoi(valueAt.type);
                        // A camera whose POI is no longer cached is dropped at once; continue
                        // skips the keep check below.
                        if (poi == null) {
                            valueAt.flags = 0;
                            removedKeys.add(Integer.valueOf(keyAt));
                            continue;
                        }
                        boolean hasActivation = poi.hasActivation();
                        if (poi.getMainCategoryId() != 116930) {
                            warned.put(keyAt, valueAt);
                        }
                        // A POI with activation but no recent timestamp is held back with flag 8,
                        // which also hides it from getSortedCameras.
                        if (hasActivation && !AppUtils.isRecentTimestamp(valueAt.timestamp)) {
                            if (!valueAt.hasFlag(8)) {
                                valueAt.addFlag(8);
                                valueAt.heading = distance;
                            }
                        } else {
                            valueAt.addFlag(2);
                            if (!valueAt.hasFlag(1)) {
                                valueAt.addFlag(1);
                                valueAt.heading = distance;
                            }
                            boolean acoustic = (valueAt.getLabel() != null && valueAt.getLabel().startsWith("potentialMobile")) ? AppSettings.acousticPotentialMobile.isFlagSet() : AppSettings.acousticCameras.isFlagSet();
                            // A section camera is announced once per linked id, or again while
                            // speeding; other cameras are voiced when acoustic warnings are on and
                            // acousticWarningCount is not 1, or whenever speeding.
                            if (poi.lastIndex != -1 && !RouteManager2.isSpecialRouteId(poi.getMainCategoryId())) {
                                if (speeding || this.lastLinkedId != poi.lastIndex) {
                                    this.lastLinkedId = poi.lastIndex;
                                    announceSectionAhead(valueAt, speeding);
                                }
                            } else {
                                if (acoustic && AppSettings.acousticWarningCount != 1 || speeding) {
                                    announceCamera(valueAt, speeding);
                                }
                                BaseActivity cockpit = CockpitActivity.instance;
                                if ((cockpit != null && cockpit.mapState != null) || NavigationHelper.isAndroidAutoNavigating()) {
                                    PoibaseApp.getInstance().mapHolder.getCurrentPoi().notifyLocation(location, poi);
                                }
                            }
                            sparseArray.put(keyAt, valueAt);
                            location.getBearing();
                        }
                    }
                    keep = true;
                } else if (!shouldWarn(valueAt, location, routeRef, warnDistance, distance, bearingToCamera, speeding) || keyAt == PoiApiClient.pendingPoiId) {
                    keep = false;
                } else {
                    // The first warning is given once; flag 1 keeps later updates from repeating
                    // it.
                    if (!valueAt.hasFlag(1)) {
                        CampingPoi poi = IconCaches.bitmapCache.getPoi(valueAt.type);
                        if (poi == null) {
                            valueAt.flags = 0;
                            removedKeys.add(Integer.valueOf(keyAt));
                            continue;
                        }
                        boolean hasActivation = poi.hasActivation();
                        if (poi.getMainCategoryId() != 116930) {
                            warned.put(keyAt, valueAt);
                        }
                        if (hasActivation && !AppUtils.isRecentTimestamp(valueAt.timestamp)) {
                            if (!valueAt.hasFlag(8)) {
                                valueAt.addFlag(8);
                                valueAt.heading = distance;
                            }
                        } else {
                            valueAt.heading = distance;
                            valueAt.addFlag(1);
                            boolean acoustic = (valueAt.getLabel() != null && valueAt.getLabel().startsWith("potentialMobile")) ? AppSettings.acousticPotentialMobile.isFlagSet() : AppSettings.acousticCameras.isFlagSet();
                            if (poi.lastIndex != -1 && !RouteManager2.isSpecialRouteId(poi.getMainCategoryId())) {
                                if (speeding || this.lastLinkedId != poi.lastIndex) {
                                    this.lastLinkedId = poi.lastIndex;
                                    announceSectionAhead(valueAt, speeding);
                                }
                            } else {
                                // Here acousticWarningCount 2 is the value that suppresses the
                                // sound, while the second stage uses 1.
                                if (acoustic && AppSettings.acousticWarningCount != 2 || speeding) {
                                    announceCamera(valueAt, speeding);
                                }
                                BaseActivity cockpit = CockpitActivity.instance;
                                if ((cockpit != null && cockpit.mapState != null) || NavigationHelper.isAndroidAutoNavigating()) {
                                    PoibaseApp.getInstance().mapHolder.getCurrentPoi().notifyLocation(location, poi);
                                }
                            }
                            sparseArray.put(keyAt, valueAt);
                            location.getBearing();
                        }
                    }
                    keep = true;
                }
                if (!keep) {
                    valueAt.flags = 0;
                    removedKeys.add(Integer.valueOf(keyAt));
                }
            }
        }
        if (this.minDistance == Integer.MAX_VALUE) {
            this.minDistance = 0;
        }
        // Removal is deferred to after the loop because removing from a SparseArray shifts the
        // indices the loop walks through.
        for (Integer key : removedKeys) {
            sparseArray.remove(key);
            warned.remove(key);
        }
    }

    /**
     * Only cameras with some flag set and without flag 8 are listed, in AlertSortComparator order.
     */
    public final ArrayList getSortedCameras() {
        ArrayList arrayList = new ArrayList();
        int i = 0;
        while (true) {
            SparseArray<SpeedCamAlert> sparseArray = this.nearbyCameras;
            if (i >= sparseArray.size()) {
                Collections.sort(arrayList, new AlertSortComparator());
                return arrayList;
            }
            SpeedCamAlert valueAt = sparseArray.valueAt(i);
            if (!Boolean.valueOf(valueAt.flags == 0).booleanValue() && !valueAt.hasFlag(8)) {
                arrayList.add(valueAt);
            }
            i++;
        }
    }

    /**
     * With wakeScreen set and the screen off, a wake lock is acquired and released at once.
     * beepOnly plays a stage tone; otherwise the speech clips are queued while holding the
     * speechQueue monitor.
     */
    public final synchronized void announceCamera(SpeedCamAlert speedCamAlert, boolean speeding) {
        if (AppSettings.wakeScreen.isFlagSet() && !AppUtils.isScreenOn()) {
            PowerManager.WakeLock wakeLock = ((PowerManager) PoibaseApp.getInstance().getSystemService("power")).newWakeLock(268435466, "tag");
            wakeLock.acquire();
            wakeLock.release();
        }
        if (AppSettings.beepOnly.isFlagSet()) {
            playCameraTone(speedCamAlert, speeding);
        } else {
            synchronized (this.speechQueue) {
                speakCameraDetails(speedCamAlert, speeding);
            }
        }
    }

    public final synchronized void announceSectionAhead(SpeedCamAlert speedCamAlert, boolean speeding) {
        if (AppSettings.wakeScreen.isFlagSet() && !AppUtils.isScreenOn()) {
            PowerManager.WakeLock wakeLock = ((PowerManager) PoibaseApp.getInstance().getSystemService("power")).newWakeLock(268435466, "tag");
            wakeLock.acquire();
            wakeLock.release();
        }
        synchronized (this.speechQueue) {
            speakSectionDetails(speedCamAlert);
        }
    }

    /**
     * Text is used only for English or a TTS voice and when text is given; otherwise the single
     * clip resId is queued and played.
     */
    public final void announceText(int resId, String text) {
        SpeechQueue speechQueue = this.speechQueue;
        if ((AppSettings.englishLanguage.isFlagSet() || AppSettings.ttsVoice.isFlagSet()) && text != null) {
            speechQueue.playQueue(text);
        } else {
            speechQueue.enqueue(Integer.valueOf(resId));
            speechQueue.playQueue(null);
        }
    }

    /**
     * Speeding plays the third tone, a set flag 2 the second and a set flag 1 the first; with no
     * flag, playQueue still runs on whatever is queued.
     */
    public final synchronized void playCameraTone(SpeedCamAlert speedCamAlert, boolean speeding) {
        synchronized (this.speechQueue) {
            if (speeding) {
                this.speechQueue.enqueue(Integer.valueOf(R.raw.third));
            } else if (speedCamAlert.hasFlag(2)) {
                this.speechQueue.enqueue(Integer.valueOf(R.raw.second));
            } else if (speedCamAlert.hasFlag(1)) {
                this.speechQueue.enqueue(Integer.valueOf(R.raw.first));
            }
            this.speechQueue.playQueue(null);
        }
    }

    public final void speakCameraDetails(SpeedCamAlert speedCamAlert, Boolean speeding) {
        // The spoken distance is the rounded sortKey, e.g. 287 m is announced as 250.
        long meters = roundDistance(speedCamAlert.sortKey);
        String label = speedCamAlert.getLabel();
        CampingPoi poi = IconCaches.bitmapCache.getPoi(speedCamAlert.type);
        AppSettings.FlagBit english = AppSettings.englishLanguage;
        boolean isEnglish = english.isFlagSet();
        SpeechQueue speechQueue = this.speechQueue;
        if (!isEnglish && !AppSettings.ttsVoice.isFlagSet()) {
            int identifier = PoibaseApp.getInstance().getResources().getIdentifier("z" + meters, "raw", PoibaseApp.getInstance().getPackageName());
            // Without a clip for the rounded distance a generic clip replaces the "in ... meters"
            // sequence.
            if (identifier == 0) {
                speechQueue.enqueue(Integer.valueOf(R.raw.inkuerze));
            } else {
                speechQueue.enqueue(Integer.valueOf(R.raw.in));
                speechQueue.enqueue(Integer.valueOf(identifier));
                speechQueue.enqueue(Integer.valueOf(R.raw.metern));
            }
            if (speeding) {
                speechQueue.enqueue(Integer.valueOf(R.raw.zuschnell));
            } else if (poi != null && poi.isFresh()) {
                speechQueue.enqueue(Integer.valueOf(R.raw.aktiver));
            } else if (label != null && label.startsWith("potentialMobile")) {
                speechQueue.enqueue(Integer.valueOf(R.raw.gelegentlich));
            }
            String name = speedCamAlert.getName();
            if (name != null) {
                // Umlauts are spelled out and the name lowercased to match raw resource names,
                // e.g. "Kölner Str" looks up "koelner" and then "str"; words without a clip are
                // skipped.
                name = name.replace("\u00e4", "ae").replace("\u00f6", "oe").replace("\u00fc", "ue");
            }
            if (name != null) {
                name = name.toLowerCase();
            }
            int nameClip = 0;
            if (name != null && name.length() > 0 && name.contains(" ")) {
                // Each word of the name is played as its own clip
                for (int indexOf = name.indexOf(" "); indexOf > -1; indexOf = name.indexOf(" ")) {
                    name.substring(0, indexOf);
                    int rawResourceId = getRawResourceId(name.substring(0, indexOf));
                    if (rawResourceId != 0) {
                        speechQueue.enqueue(Integer.valueOf(rawResourceId));
                    }
                    name = name.substring(indexOf + 1);
                }
                int rawResourceId2 = getRawResourceId(name);
                if (rawResourceId2 != 0) {
                    speechQueue.enqueue(Integer.valueOf(rawResourceId2));
                }
            } else {
                // A single-word name without its own clip falls back to the generic camera clip,
                // while a multi-word name without any clips plays nothing for the name.
                if (name != null) {
                    nameClip = getRawResourceId(name);
                }
                speechQueue.enqueue(Integer.valueOf(nameClip != 0 ? nameClip : R.raw.blitzer));
            }
            speechQueue.playQueue(null);
        } else {
            String text;
            if (english.isFlagSet()) {
                // Example: not speeding, a fresh POI, 300 m and no name give "in 300 meters active
                // speed camera".
                String prefix = (speeding.booleanValue() ? "Exceeding speed limit " : poi != null && !poi.isFresh() && label != null && label.startsWith("potentialMobile") ? "Occasionally " : "") + "in " + meters + " meters ";
                text = new StringBuilder(!speeding.booleanValue() && poi != null && poi.isFresh() ? prefix + "active " : prefix).append(speedCamAlert.getName() != null && speedCamAlert.getName().length() > 0 ? speedCamAlert.getName() : "speed camera").toString();
            } else {
                String prefix = "In " + meters + " Metern ";
                if (speeding) {
                    prefix = prefix + "zu schnell am ";
                } else if (poi != null && poi.isFresh()) {
                    prefix = prefix + "aktiver ";
                } else if (label != null && label.startsWith("potentialMobile")) {
                    prefix = prefix + "gelegentlich ";
                }
                text = speedCamAlert.getName() != null && speedCamAlert.getName().length() > 0 ? new StringBuilder(prefix).append(speedCamAlert.getName()).toString() : prefix + "Blitzer";
            }
            speechQueue.playQueue(text);
        }
    }

    /**
     * The section is resolved through the linked POI, the route group segment with that POI id and
     * the POI found at the segment's last longitude. Length is their distance, or 0 without an end
     * POI. Under 2000 m it is rounded with roundDistance, e.g. 1234 becomes 1200 m; from 2000 m on
     * it is rounded to kilometers, e.g. 2600 becomes 3 km.
     */
    public final void speakSectionDetails(SpeedCamAlert speedCamAlert) {
        var poiStore = IconCaches.bitmapCache;
        CampingPoi poi = poiStore.getPoi(speedCamAlert.type);
        if (poi == null) {
            return;
        }
        int linkedId = poi.lastIndex;
        if (linkedId != -1) {
            poi = poiStore.getPoi(linkedId);
            if (poi == null) {
                return;
            }
        }
        RouteManager2 routeManager2 = RouteManager2.INSTANCE;
        int poiId = poi.poiId;
        RouteManager2.PoiPolyline routeSegment = null;
        for (RouteOverlay2 routeOverlay2 : routeManager2.routeGroups) {
            routeSegment = routeOverlay2.findByRouteId(poiId);
            if (routeSegment != null) {
                break;
            }
        }
        if (routeSegment == null) {
            return;
        }
        GeoPolyline geometry = routeSegment.geometry;
        GeoCoordinate point = geometry.getPoint(geometry.getNumberOfPoints() - 1);
        if (point == null) {
            return;
        }
        CampingPoi endPoi = SpeedCamUpdateThread.findPoi(point.getLongitude());
        int length = endPoi != null ? (int) poi.getCoordinate().distanceTo(endPoi.getCoordinate()) : 0;
        int amount;
        int unitClip;
        if (length < 2000) {
            amount = roundDistance(length);
            unitClip = R.raw.meter;
        } else {
            amount = (int) Math.round(length / 1000.0d);
            unitClip = R.raw.kilometer;
        }
        AppSettings.FlagBit english = AppSettings.englishLanguage;
        boolean isEnglish = english.isFlagSet();
        SpeechQueue speechQueue = this.speechQueue;
        // Clips are used only without English or a TTS voice and for a category that isPoiOnRoute
        // does not report; otherwise a text is built.
        if (!isEnglish && !AppSettings.ttsVoice.isFlagSet() && (poi.getMainCategory() == null || !RouteManager2.INSTANCE.isPoiOnRoute(poi.getMainCategoryId()))) {
            speechQueue.enqueue(Integer.valueOf(R.raw.streckenabschnittblitzer));
            int identifier = PoibaseApp.getInstance().getResources().getIdentifier("z" + amount, "raw", PoibaseApp.getInstance().getPackageName());
            // A missing clip for the amount falls back to the z1 clip.
            if (identifier == 0) {
                speechQueue.enqueue(Integer.valueOf(R.raw.z1));
            } else {
                speechQueue.enqueue(Integer.valueOf(identifier));
            }
            speechQueue.enqueue(Integer.valueOf(unitClip));
            if (poi.isActivatedToday(true)) {
                speechQueue.enqueue(Integer.valueOf(R.raw.meldungvor));
                // The age of the report is announced as a few minutes under 0.5 h, one hour under
                // 1.5 h and otherwise in rounded hours, e.g. 2.4 h gives 2.
                if (poi.getHoursSinceActivity() < 0.5d) {
                    speechQueue.enqueue(Integer.valueOf(R.raw.wenigenminuten));
                } else if (poi.getHoursSinceActivity() < 1.5d) {
                    speechQueue.enqueue(Integer.valueOf(R.raw.z1));
                    speechQueue.enqueue(Integer.valueOf(R.raw.stunde));
                } else {
                    int round = (int) Math.round(poi.getHoursSinceActivity());
                    speechQueue.enqueue(Integer.valueOf(PoibaseApp.getInstance().getResources().getIdentifier("z" + round, "raw", PoibaseApp.getInstance().getPackageName())));
                    speechQueue.enqueue(Integer.valueOf(R.raw.stunden));
                }
            } else {
                speechQueue.enqueue(Integer.valueOf(R.raw.meldungfuerheute));
            }
            speechQueue.playQueue(null);
        } else {
            String text;
            if (poi.getMainCategory() != null && RouteManager2.INSTANCE.isPoiOnRoute(poi.getMainCategoryId())) {
                if (english.isFlagSet()) {
                    String start = "Driving ban for your diesel vehicle on current route section next " + amount;
                    text = length < 2000 ? start + " meters " : start + " kilometers ";
                } else {
                    String start = "Diesel Fahrverbot f\u00fcr Ihr Fahrzeug auf diesem Streckenabschnitt, L\u00e4nge " + amount + " ";
                    text = length < 2000 ? start + "Meter " : start + "Kilometer ";
                }
            } else if (english.isFlagSet()) {
                String start = "Active mobile cam on current route section next " + amount;
                String reported = (length < 2000 ? start + " meters " : start + " kilometers ") + "reported ";
                text = poi.isActivatedToday(true)
                        ? poi.getHoursSinceActivity() < 0.5d ? reported + "few minutes before"
                        : poi.getHoursSinceActivity() < 1.5d ? reported + "one hour before"
                        : reported + ((int) Math.round(poi.getHoursSinceActivity())) + " hours before" : reported + "for today";
            } else {
                String start = "Streckenabschnitt mit mobilem Blitzer, L\u00e4nge " + amount + " ";
                String withUnit;
                if (length < 2000) {
                    withUnit = start + "Meter ";
                } else {
                    withUnit = start + "Kilometer ";
                }
                if (poi.isActivatedToday(true)) {
                    String reported = withUnit + "Meldung vor ";
                    // Example: 2600 m, reported 2.4 h ago gives "Streckenabschnitt mit mobilem
                    // Blitzer, Länge 3 Kilometer Meldung vor 2 Stunden."
                    text = poi.getHoursSinceActivity() < 0.5d ? reported + "wenigen Minuten."
                            : poi.getHoursSinceActivity() < 1.5d ? reported + "1 Stunde." : reported + ((int) Math.round(poi.getHoursSinceActivity())) + " Stunden.";
                } else {
                    text = withUnit + "Meldung f\u00fcr heute.";
                }
            }
            speechQueue.playQueue(text);
        }
        boolean dialogShown = PoibaseApp.dialogShown;
    }

    // Rounds a distance down to the steps used for spoken announcements
    public static int roundDistance(long meters) {
        // From 3000 m on, the distance is rounded to the nearest 500, e.g. 3240 gives 3000 and
        // 3300 gives 3500.
        if (meters >= 3000) {
            return Math.round(((float) meters) / 500.0f) * 500;
        }
        if (meters >= 400) {
            // From 400 m on, the distance is cut to the next lower 100 step, capped at 2500, e.g.
            // 1234 gives 1200 and 2870 gives 2500.
            for (int step = 2500; step >= 400; step -= 100) {
                if (meters >= step) {
                    return step;
                }
            }
            return 0;
        } else if (meters >= 150) {
            // From 150 m on, it is cut to 50 steps, e.g. 287 gives 250; below 10 m it is always 5,
            // and from 10 to 149 m it is cut to 10 steps with a cap of 120, e.g. 57 gives 50.
            for (int step = 300; step >= 150; step -= 50) {
                if (meters >= step) {
                    return step;
                }
            }
            return 0;
        } else if (meters < 10) {
            if (meters < 10) {
                return 5;
            }
            return 0;
        } else {
            for (int step = 120; step >= 10; step -= 10) {
                if (meters >= step) {
                    return step;
                }
            }
            return 0;
        }
    }
}
