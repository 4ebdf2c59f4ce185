/*
 * Initializes the map in one of two ways: with no map fragment it initializes only the map engine,
 * and with a fragment it initializes the fragment and builds the whole map screen inside the
 * engine's completion callback. Both paths are posted to the UI thread. Every object and flag
 * created here is stored in a field of the passed activity, and the listeners registered here
 * share that state. After a successful init the code sets up fleet and traffic layers, creates the
 * info bubble and MapPoiController, and installs the mode, transform and gesture listeners and the
 * new-POI button. It then applies a geo URI or intent location, sets the start mode and route, and
 * decides whether to check for offline map updates. The listeners later read and update the same
 * activity fields, such as markerIcon, iconRotation, useFlatMarker and firstLocationDone.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.location.Location;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapGesture;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapProxyObject;
import com.here.android.mpa.mapping.MapState;
import com.here.android.mpa.mapping.TrafficEvent;
import com.here.android.mpa.mapping.TrafficEventObject;
import com.here.android.mpa.odml.MapLoader;
import com.here.android.mpa.odml.MapPackage;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.settings.values.pois.TruckBlockingsVisible;
import de.calrenix.poibase.settings.values.routing.EnvironmentZonesClass;
import de.calrenix.poibase.settings.values.routing.RouteProfile;

import app.routing.AppUtils;
import app.routing.ConfirmDialog;
import app.routing.InfoBubble;
import app.routing.LastDestinationDb;
import app.routing.MapUpdateManager;
import app.routing.RouteManager;
import app.routing.RouteManager2;
import app.poi.data.CampingPoi;
import app.poi.data.PoiApiClient;
import app.markers.MarkerGroup;
import iconcache.IconCaches;
import graphics.ColorUtils;

import java.security.AccessControlException;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Behandelt die MapInitialisierung als implementiertes Runnable.
 */

public final class MapInitializer implements Runnable {
    /**
     * The activity supplies views, resources and settings, and it receives every result: map,
     * mapHelper, mapState, marker bitmaps and mode flags are written into its fields. Other
     * activity code sees these fields set only after the engine callback below has succeeded.
     */
    public final POIbaseMainActivity activity;
    public MapInitializer(POIbaseMainActivity activity) {
        this.activity = activity;
    }
    /**
     * Both branches hand their work to the UI thread through runOnUiThread, so run may be called
     * from any thread. Nothing is initialized before run returns; all setup happens later in the
     * posted runnable and the engine callback.
     */
    @Override public final void run() {
        /**
         * Ohne Kartenfragment wird nur die MapEngine initialisiert.
         */
        if (this.activity.mapFragment == null) {
            // With no fragment there is no Map to configure. The engine is started with a map
            // context built from the application instance rather than from the activity.
            this.activity.runOnUiThread(new Runnable() {
                public final void run() {
                    MapEngine.getInstance().init(PoibaseApp.createMapContext(PoibaseApp.getInstance()), new OnEngineInitListener() {
                        public final void onEngineInitializationCompleted(OnEngineInitListener.Error error) {
                            error.name();
                            // onEngineReady is called whatever error value arrives, so the
                            // application is notified even when engine initialization fails.
                            PoibaseApp.getInstance().onEngineReady();
                        }
                    });
                }
            });
        } else {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The fragment is initialized with a map context built from the activity. All
                    // map wiring happens inside this completion callback, and getMap is read only
                    // after the callback reports Error.NONE.
                    activity.mapFragment.init(PoibaseApp.createMapContext(activity), new OnEngineInitListener() {
                        public void onEngineInitializationCompleted(final Error error) {
                            // As in the branch without a fragment, the application is notified
                            // before the error is checked, so this call runs on both success and
                            // failure.
                            PoibaseApp.getInstance().onEngineReady();
                            if (error == Error.NONE) {
                                activity.map = activity.mapFragment.getMap();
                                // If getMap returns null, all wiring is skipped and activity.map
                                // stays null. No listener, button or update check is installed in
                                // that case.
                                if (activity.map != null) {
                                    // Fleet features are chosen as follows. With a purchase and
                                    // route profile 3 or 4, truck restrictions are added only when
                                    // TruckBlockingsVisible is 0 or 2. With a purchase and
                                    // EnvironmentZonesClass 4, only the zone layers are shown.
                                    // Otherwise the map's fleet features are not touched. Example:
                                    // a purchase, profile 4 and blockings value 1 give only
                                    // environmental and congestion zones.
                                    try {
                                        if (AppUtils.hasPurchase() && (RouteProfile.getInstance().getValue() == 4 || RouteProfile.getInstance().getValue() == 3)) {
                                            if (TruckBlockingsVisible.getInstance().getValue() == 0 || TruckBlockingsVisible.getInstance().getValue() == 2) {
                                                activity.map.setFleetFeaturesVisible(EnumSet.of(Map.FleetFeature.TRUCK_RESTRICTIONS, Map.FleetFeature.ENVIRONMENTAL_ZONES, Map.FleetFeature.CONGESTION_ZONES));
                                            } else {
                                                activity.map.setFleetFeaturesVisible(EnumSet.of(Map.FleetFeature.ENVIRONMENTAL_ZONES, Map.FleetFeature.CONGESTION_ZONES));
                                            }
                                        } else if (AppUtils.hasPurchase() && EnvironmentZonesClass.getInstance().getValue() == 4) {
                                            activity.map.setFleetFeaturesVisible(EnumSet.of(Map.FleetFeature.ENVIRONMENTAL_ZONES, Map.FleetFeature.CONGESTION_ZONES));
                                        }
                                    } catch (AccessControlException exception) {
                                        // An AccessControlException from any of these calls is
                                        // only printed. Setup then continues with whatever fleet
                                        // features were already active.
                                        exception.printStackTrace();
                                    }
                                    ((MapScaleView) activity.findViewById(R.id.map_scale_view)).setMap(activity.map);
                                    // The InfoBubble must exist before MapPoiController is built,
                                    // because the controller's constructor receives it as
                                    // mapHelper.
                                    activity.mapHelper = new InfoBubble(activity.map, activity);
                                    // The traffic setting and the periodic offline-map prompt
                                    // apply only to the variants accepted by
                                    // isVariantThreeOrSeven.
                                    if (AppUtils.isVariantThreeOrSeven()) {
                                        // With this flag set, traffic is shown but limited to HIGH
                                        // severity events. Without it, traffic display is switched
                                        // off explicitly rather than left at the map default.
                                        if (AppSettings.abstractSecondBit64.isFlagSet()) {
                                            activity.map.setTrafficInfoVisible(true);
                                            activity.map.getMapTrafficLayer().setDisplayFilter(TrafficEvent.Severity.HIGH);
                                        } else {
                                            activity.map.setTrafficInfoVisible(false);
                                        }
                                        // Bei jedem dritten App-Start (ausser jedem vierten) nach 3 Sekunden die Offline-Karten pruefen
                                        int mapnext = 3;
                                        // The check runs only if the activity has shown no dialog
                                        // yet, appStarted is above 2, (appStarted - 1) is
                                        // divisible by 3 and (appStarted - 1) is not divisible by
                                        // 4. Example: appStarted 4 gives 3 % 3 == 0 and 3 % 4 ==
                                        // 3, so it runs, and 7 runs the same way. At 13, 12 % 3 ==
                                        // 0 but 12 % 4 == 0, so it is skipped. At 1 both modulo
                                        // tests pass, but appStarted <= 2 excludes it.
                                        if (!(activity.dialogShown || (-1 + AppSettings.appStarted) % mapnext != 0 || (-1 + AppSettings.appStarted) % 4 == 0 || AppSettings.appStarted <= 2 || !AppUtils.isVariantThreeOrSeven())) {
                                            // The flag is set before the task is scheduled, so a
                                            // second initialization on the same activity does not
                                            // queue another check.
                                            activity.dialogShown = true;
                                            // A one-thread executor delays the check by three
                                            // seconds. checkOfflineMaps therefore runs on that
                                            // pool thread and not on the UI thread.
                                            ScheduledThreadPoolExecutor offlineMapExecutor = new ScheduledThreadPoolExecutor(1);
                                            offlineMapExecutor.schedule(new Runnable() {
                                                public void run() {
                                                    MapUpdateManager.checkOfflineMaps(activity, null);
                                                }
                                            }, 3, TimeUnit.SECONDS);
                                            // shutdown does not cancel the task already scheduled:
                                            // a ScheduledThreadPoolExecutor by default still runs
                                            // delayed tasks queued before shutdown. Afterwards its
                                            // thread is allowed to end.
                                            offlineMapExecutor.shutdown();
                                        }
                                    }
                                    // Both the flat and the 3D bitmaps are decoded once here.
                                    // markerIcon is a single Image whose bitmap the mode listener
                                    // and the multi-finger handler replace in place before they
                                    // reassign it to the position marker. It starts out with the
                                    // unrotated flat bitmap.
                                    activity.markerIcon = new Image();
                                    activity.markerBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_marker);
                                    activity.markerBitmap3d = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_marker_3d);
                                    activity.markerIcon.setBitmap(activity.markerBitmap);
                                    activity.addPositionMarker();
                                    // The controller is built from the map and the info bubble,
                                    // and layerId is set after construction. The map scheme is
                                    // then chosen from the service's last location, or from null
                                    // while no service binder is available. lastCheckTime receives
                                    // whatever applyMapSchemeForLocation returns.
                                    activity.mapState = new MapPoiController(activity, activity.map, activity.mapHelper, false);
                                    RouteManager2.INSTANCE.updateAllGroups();
                                    activity.mapState.layerId = 5000;
                                    activity.lastCheckTime = activity.mapState.applyMapSchemeForLocation(activity.poiwarnerBinder != null ? PoiwarnerService.ServiceBinder.getLastLocation() : null);
                                    // For each camera mode, the listener decides the marker style
                                    // and whether the map follows the travel bearing. It then
                                    // re-renders the position icon and recenters or reorients the
                                    // map.
                                    activity.mapState.modeListener = new MapPoiController.MapModeListener() {
                                        public void onMapModeChanged(MapPoiController.MapMode cameraMode) {
                                            // The cases follow the enum's ordinal order, so
                                            // reordering MapMode constants changes this
                                            // mapping. Only ordinal 1 leaves firstLocationDone
                                            // false, and ordinals 0 and 1 use the flat marker.
                                            switch (cameraMode.ordinal()) {
                                                case 0:
                                                    activity.useFlatMarker = true;
                                                    activity.firstLocationDone = true;
                                                    break;
                                                case 1:
                                                    activity.useFlatMarker = true;
                                                    activity.firstLocationDone = false;
                                                    break;
                                                case 2:
                                                    activity.useFlatMarker = false;
                                                    activity.firstLocationDone = true;
                                                    break;
                                                case 3:
                                                    activity.useFlatMarker = false;
                                                    activity.firstLocationDone = true;
                                                    break;
                                            }
                                            // Rotation resets to 0 on every mode change. Only in
                                            // mode ordinal 1 is the icon turned by the positioning
                                            // heading, truncated to whole degrees, so 87.6 becomes
                                            // 87.
                                            activity.iconRotation = 0;
                                            if (!activity.firstLocationDone) {
                                                activity.iconRotation = (int) PositioningManager.getInstance().getPosition().getHeading();
                                            }
                                            // The rotated bitmap is made from markerBitmap or
                                            // markerBitmap3d by iconRotation and set on the shared
                                            // Image. Setting that Image on positionMarker updates
                                            // the visible marker; this step is skipped while no
                                            // position marker exists.
                                            activity.prepareMarkerIcons();
                                            if (activity.useFlatMarker) {
                                                activity.markerIcon.setBitmap(ColorUtils.rotateBitmap(activity.markerBitmap, activity.iconRotation));
                                            } else {
                                                activity.markerIcon.setBitmap(ColorUtils.rotateBitmap(activity.markerBitmap3d, activity.iconRotation));
                                            }
                                            if (activity.positionMarker != null) {
                                                activity.positionMarker.setIcon(activity.markerIcon);
                                            }
                                            // The center comes from the service's last location,
                                            // together with its bearing, when the binder exists
                                            // and a fix is available. Otherwise lastMapCenter is
                                            // used and the bearing stays 0.
                                            GeoCoordinate geoCoordinate = null;
                                            float bearing = 0.0f;
                                            if (activity.poiwarnerBinder != null) {
                                                Location loc = PoiwarnerService.ServiceBinder.getLastLocation();
                                                if (loc != null) {
                                                    geoCoordinate = new GeoCoordinate(loc.getLatitude(), loc.getLongitude());
                                                    bearing = loc.getBearing();
                                                }
                                            }
                                            if (geoCoordinate == null && activity.lastMapCenter != null) {
                                                geoCoordinate = activity.lastMapCenter.getCoordinate();
                                            }
                                            if (geoCoordinate != null) {
                                                Map map = activity.map;
                                                Map.Animation animation = Map.Animation.LINEAR;
                                                // The orientation follows the bearing only when
                                                // firstLocationDone is set, and the tilt is 73 for
                                                // 3D modes and 0 for flat ones. Example: mode
                                                // ordinal 2 with a fix bearing 90 gives orientation
                                                // 90 and tilt 73, while ordinal 1 gives orientation
                                                // 0 and tilt 0. A zoom of -1 keeps the current zoom
                                                // level.
                                                float f4 = activity.firstLocationDone ? bearing : 0.0f;
                                                float f5 = activity.useFlatMarker ? 0.0f : 73.0f;
                                                map.setCenter(geoCoordinate, animation, -1.0d, f4, f5);
                                            } else {
                                                // With no coordinate, only orientation and tilt
                                                // change. The bearing becomes non-zero only together
                                                // with a coordinate, so in this branch the
                                                // orientation is always set to 0.
                                                Map map2 = activity.map;
                                                if (!activity.firstLocationDone) {
                                                    bearing = 0.0f;
                                                }
                                                map2.setOrientation(bearing);
                                                Map map3 = activity.map;
                                                float f6 = activity.useFlatMarker ? 0.0f : 73.0f;
                                                map3.setTilt(f6, Map.Animation.LINEAR);
                                            }

                                        }
                                    };
                                    // Each finished pan, zoom or rotation starts a new thread.
                                    // That thread reads the map's bounding box at that moment and
                                    // loads tiles for it away from the UI thread, so a quick
                                    // series of transforms starts one load per transform.
                                    activity.map.addTransformListener(new Map.OnTransformListener() {
                                        public void onMapTransformStart() {
                                        }


                                        public void onMapTransformEnd(MapState mapState) {
                                            new Thread(new Runnable() {
                                                public void run() {
                                                    activity.mapState.loadTiles(activity.map.getBoundingBox());
                                                }
                                            }).start();
                                        }
                                    });

                                    // The gesture listener is registered only when the fragment
                                    // provides a MapGesture. Without one, taps, long presses and
                                    // manipulations get no handling from this code.
                                    if (activity.mapFragment.getMapGesture() != null) {
                                        activity.mapFragment.getMapGesture().addOnGestureListener(new MapGesture.OnGestureListener.OnGestureListenerAdapter() {
                                            // Selected objects are examined in order. The first
                                            // MapMarker that has a marker group or a title is
                                            // handled and ends the method, and any objects after
                                            // it are ignored.
                                            public boolean onMapObjectsSelected(List<ViewObject> list) {
                                                for (ViewObject viewObject : list) {
                                                    CampingPoi poi;
                                                    // Like the mode switch, this relies on enum order:
                                                    // base type ordinal 1 is cast to MapProxyObject.
                                                    // Only objects of type TRAFFIC_EVENT are cast
                                                    // further, and their event text is shown in a long
                                                    // toast.
                                                    switch (viewObject.getBaseType().ordinal()) {

                                                        case 1:
                                                            MapProxyObject mapObject = (MapProxyObject) viewObject;
                                                            if (mapObject.getType() == MapProxyObject.Type.TRAFFIC_EVENT) {
                                                                TrafficEvent trafficEvent = ((TrafficEventObject) mapObject).getTrafficEvent();
                                                                if (trafficEvent != null) {
                                                                    Toast.makeText(activity.getApplicationContext(), trafficEvent.getEventText(), 1).show();
                                                                }
                                                            }
                                                            break;
                                                    }
                                                    // The getClass comparison matches MapMarker exactly,
                                                    // so subclasses are not handled here. A marker with
                                                    // neither a group in listenerCache nor a title is
                                                    // passed over, and the loop continues.
                                                    if (viewObject.getClass() == MapMarker.class) {
                                                        Vibrator vibrator;

                                                        MapMarker marker = (MapMarker) viewObject;
                                                        if (!(IconCaches.listenerCache.findEntryByMarker(marker, true) == null && marker.getTitle()
                                                                == null)) {
                                                            // A 50 ms vibration confirms the selection. It is
                                                            // skipped when the vibrator service is unavailable.
                                                            if ((vibrator = (Vibrator) activity
                                                                    .getSystemService("vibrator")) != null) {
                                                                vibrator.vibrate(50L);
                                                            }
                                                            // A marker that qualified only through its group
                                                            // gets a placeholder title, so the panel and the
                                                            // fallback CampingPoi below never receive a null
                                                            // name.
                                                            if (marker.getTitle() == null) {
                                                                marker.setTitle(activity.getString(R.string.no_description_available));
                                                            }
                                                            // The POI is looked up in this order: the group id
                                                            // from listenerCache first, then an Integer tag used
                                                            // as the POI id, and otherwise null. Example: no
                                                            // group and tag 42 looks up POI 42, while no group
                                                            // and a String tag yield null.
                                                            MarkerGroup markerGroup = IconCaches.listenerCache.findEntryByMarker(marker, true);
                                                            if (markerGroup != null || !(marker.getTag() instanceof Integer)) {
                                                                if (markerGroup != null) {
                                                                    poi = IconCaches.bitmapCache.getPoi(markerGroup.id);
                                                                } else {
                                                                    poi = null;
                                                                }
                                                            } else {
                                                                int id = (Integer) marker.getTag();
                                                                poi = IconCaches.bitmapCache.getPoi(id);
                                                            }
                                                            // Any marker other than the controller's
                                                            // positionMarker takes this branch, including when
                                                            // that reference or its target is null. The map is
                                                            // centered on the POI, with -1 keeping zoom,
                                                            // orientation and tilt, and the POI panel opens at
                                                            // poiDetailsSize.
                                                            if (activity.mapState.positionMarker == null || activity.mapState.positionMarker.get() == null || marker != activity.mapState.positionMarker.get()) {
                                                                if (poi != null) {
                                                                    activity.map.setCenter(new GeoCoordinate(poi.latitude, poi.longitude), Map.Animation.LINEAR, -1.0d, -1.0f, -1.0f);
                                                                    activity.setPoiPanelPosition(Boolean.valueOf(true), poi, AppSettings.poiDetailsSize);
                                                                } else {
                                                                    // With no cached POI, a temporary CampingPoi is
                                                                    // filled from the marker's description, title and
                                                                    // coordinate, so the panel can still show the
                                                                    // marker.
                                                                    poi = new CampingPoi();
                                                                    poi.label = marker.getDescription();
                                                                    poi.name = marker.getTitle();
                                                                    poi.latitude = marker.getCoordinate().getLatitude();
                                                                    poi.longitude = marker.getCoordinate().getLongitude();
                                                                    activity.map.setCenter(new GeoCoordinate(poi.latitude, poi.longitude), Map.Animation.LINEAR, -1.0d, -1.0f, -1.0f);
                                                                    activity.setPoiPanelPosition(Boolean.valueOf(true), poi, AppSettings.poiDetailsSize);
                                                                }
                                                            } else {
                                                                boolean z = PoibaseApp.dialogShown;
                                                                // Selecting the controller's positionMarker needs a
                                                                // current location, and the work runs on the UI
                                                                // thread. A destination marker is placed there and a
                                                                // route action menu opens from the current location
                                                                // to it. The destination is then stored with the
                                                                // current time; createDestination takes longitude
                                                                // before latitude. Without a location, only the
                                                                // missing-GPS dialog appears.
                                                                activity.runOnUiThread(new Runnable() {
                                                                    public void run() {
                                                                        Location location = AppUtils.getLastLocation();
                                                                        if (location != null) {
                                                                            activity.showDestinationMarker(activity.map, activity.mapHelper, activity.mapState.positionMarker.get().getCoordinate());
                                                                            AppUtils.showRouteActionMenu(activity, activity.map, location.getLatitude(), location.getLongitude(),
                                                                                    activity.mapState.positionMarker.get().getCoordinate().getLatitude(),
                                                                                    activity.mapState.positionMarker.get().getCoordinate().getLongitude(), true);
                                                                            new LastDestinationDb(activity)
                                                                                    .insertDestination(LastDestinationDb.createDestination(activity.mapState.positionMarker.get().getCoordinate().getLongitude(),
                                                                                    activity.mapState.positionMarker.get().getCoordinate().getLatitude(),
                                                                                    activity.mapState.positionMarker.get().getTitle(),
                                                                                    System.currentTimeMillis()));
                                                                        } else {
                                                                            AppUtils.showInfoDialogOnMain(activity.getString(R.string.gps_signal_missing));
                                                                        }
                                                                    }
                                                                });

                                                            }
                                                            // Returning true reports the selection as handled
                                                            // and stops looking at the remaining objects.
                                                            return true;
                                                        }
                                                    }
                                                    if (viewObject.getClass() == MapMarker.class) {
                                                        MapMarker marker2 = (MapMarker) viewObject;
                                                        if (marker2.getTag() == "startingMarker" || marker2.getTag() == "endingMarker") {
                                                        } else {
                                                            marker2.getTag();
                                                        }
                                                    }
                                                }
                                                // True is returned even when no object matched, so
                                                // selections are always reported as handled.
                                                return true;
                                            }

                                            // A tap cycles the map mode unless manualMode is set
                                            // and removes any waypoint marker. It returns false,
                                            // so the tap is not reported as handled.
                                            public boolean onTapEvent(PointF pointF) {
                                                if (!activity.mapState.manualMode) {
                                                    activity.mapState.cycleMapMode();
                                                }
                                                activity.removeWaypointMarker();
                                                return false;
                                            }

                                            // A long press turns the pressed pixel into a geo
                                            // coordinate, places a destination marker there and
                                            // reports the event as handled.
                                            public boolean onLongPressEvent(PointF pointF) {
                                                activity.showDestinationMarker(activity.map, activity.mapHelper, activity.map.pixelToGeo(pointF));
                                                return true;
                                            }

                                            // Starting a pinch or rotation cycles the map mode
                                            // unless manualMode is set, just like a tap.
                                            // onPanStart delegates here, so panning behaves the
                                            // same way.
                                            public void onMultiFingerManipulationStart() {
                                                if (!activity.mapState.manualMode) {
                                                    activity.mapState.cycleMapMode();
                                                }
                                            }

                                            public void onPanStart() {
                                                onMultiFingerManipulationStart();
                                            }

                                            public void onMultiFingerManipulationEnd() {
                                                // The icon angle is the heading relative to the
                                                // map's orientation, truncated to an int. Example:
                                                // heading 100.7 and orientation 30 give 70, and
                                                // heading 10 and orientation 30 give -20. The icon
                                                // is rebuilt only when the value differs from
                                                // iconRotation.
                                                int heading = (int) (PositioningManager.getInstance().getPosition().getHeading() - activity.map.getOrientation());
                                                if (heading != activity.iconRotation) {
                                                    activity.iconRotation = heading;
                                                    activity.prepareMarkerIcons();
                                                    if (activity.useFlatMarker) {
                                                        activity.markerIcon.setBitmap(ColorUtils.rotateBitmap(activity.markerBitmap, activity.iconRotation));
                                                    } else {
                                                        activity.markerIcon.setBitmap(ColorUtils.rotateBitmap(activity.markerBitmap3d, activity.iconRotation));
                                                    }
                                                    if (activity.positionMarker != null) {
                                                        activity.positionMarker.setIcon(activity.markerIcon);
                                                    }
                                                }
                                            }
                                        }, 1000, false);
                                    }
                                    // The new-POI button is looked up as optional; when present it
                                    // is styled and its click is routed by variant. Variant eight
                                    // opens the petrol action, and camping builds show the current
                                    // POI's filter dialog. Without an active purchase, the
                                    // create-account dialog appears and the selection is cleared.
                                    // Every other case starts SelectOvActivity.
                                    final Button button = (Button) activity.findViewById(R.id.btn_newpoi);
                                    if (button != null) {
                                        activity.styleRouteButton(button, true);
                                        button.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View view) {
                                                if (AppUtils.isVariantEight()) {
                                                    activity.onPetrolButtonClick(button, activity.mapState, false);
                                                } else if (AppUtils.isCampingVersion()) {
                                                    PoibaseApp.getInstance().mapHolder.getCurrentPoi().showFilterDialog(button);
                                                } else if (!PoiApiClient.INSTANCE.hasActivePurchase()) {
                                                    AppUtils.showCreateAccountDialog(activity, activity.getString(R.string.user_account_or_login_missing));
                                                    activity.clearSelection();
                                                } else {
                                                    // The map center is passed as gps_lat and gps_lon.
                                                    // 1451 is sent both as the requestCode extra and as
                                                    // the request code, so the result handling has to
                                                    // match that value.
                                                    Intent intent = new Intent(activity, SelectOvActivity.class);
                                                    // Only this variant check adds a fixed group, a
                                                    // filter-out list and a hidden search. Otherwise
                                                    // groupParam is empty and the other extras are
                                                    // absent.
                                                    if (AppUtils.isVariantOneOrFlag()) {
                                                        intent.putExtra("groupParam", "13");
                                                        intent.putExtra("IsGroupSel", true);
                                                        intent.putExtra("filterOut", "50,480,521,204,411");
                                                        intent.putExtra("showSearch", false);
                                                    } else {
                                                        intent.putExtra("groupParam", "");
                                                    }
                                                    intent.putExtra("requestCode", 1451);
                                                    intent.putExtra("OnlySelectOne", true);
                                                    intent.putExtra("gps_lat", activity.map.getCenter().getLatitude());
                                                    intent.putExtra("gps_lon", activity.map.getCenter().getLongitude());
                                                    activity.startActivityForResult(intent, 1451);
                                                }
                                            }
                                        });
                                    }
                                    // A geo URI takes precedence. The intent location is applied
                                    // only when handleGeoUri returns false.
                                    if (!activity.handleGeoUri()) {
                                        activity.handleIntentLocation();
                                    }
                                    // By this point modeListener and the gesture handlers are in
                                    // place, so the NORTH_2D start mode is set afterwards,
                                    // followed by refreshRoute(false).
                                    activity.mapState.setMapMode(MapPoiController.MapMode.MAPMODE_NORTH_2D);
                                    activity.refreshRoute(false);
                                    // Every path below releases this manager exactly once. When
                                    // checkForMapDataUpdate returns true, the release is left to
                                    // onCheckComplete; every other path releases at once. The
                                    // progress, install, uninstall and package callbacks do
                                    // nothing.
                                    final MapUpdateManager mapUpdateManager = new MapUpdateManager(new MapUpdateManager.MapLoaderCallback() {
                                        @Override
                                        public void onProgress(int i) {
                                        }

                                        @Override
                                        public void onInstallComplete(MapLoader.ResultCode resultCode) {
                                        }

                                        @Override
                                        public void onUninstallComplete(MapUpdateManager mapUpdateManager, MapPackage mapPackage, MapLoader.ResultCode resultCode) {
                                        }

                                        @Override
                                        public void onGetPackagesComplete(MapUpdateManager mapUpdateManager, MapPackage mapPackage, MapLoader.ResultCode resultCode) {
                                        }

                                        @Override
                                        public void onCheckComplete(final MapUpdateManager mapUpdateManager, boolean installedVersionDiffers, String str, String str2, MapLoader.ResultCode resultCode) {
                                            resultCode.toString();
                                            // If the installed and available versions differ, a
                                            // confirm dialog shows both versions. Both buttons
                                            // release the manager, and the positive one first
                                            // starts performMapDataUpdate. With no difference, the
                                            // manager is released at once.
                                            if (installedVersionDiffers) {
                                                ConfirmDialog backgroundModeDialog = new ConfirmDialog(activity, activity.getString(R.string.update_available_1) + "<br><br>" + activity.getString(R.string.installed) + " V" + str + "<br>" + activity.getString(R.string.available) + " V" + str2 + "<br><br>" + activity.getString(R.string.installMapUpdateNowOrLater), 2);
                                                backgroundModeDialog.listener = new ConfirmDialog.ConfirmListener() {
                                                    public void onPositive(Boolean bool) {
                                                        AppUtils.showInfoDialogOnMain(activity.getString(R.string.InstallMapUpdateInBackground));
                                                        mapUpdateManager.mapLoader.performMapDataUpdate();
                                                        mapUpdateManager.release();
                                                    }

                                                    @Override
                                                    public void onNegative(Boolean aBoolean) {
                                                        mapUpdateManager.release();
                                                    }
                                                };
                                                // The negative button is labeled with the Later
                                                // string. The return keeps the release below from
                                                // running while the dialog is still open, since the
                                                // dialog buttons own the release.
                                                backgroundModeDialog.noText = activity.getString(R.string.Later);
                                                backgroundModeDialog.show();
                                                return;
                                            }
                                            mapUpdateManager.release();
                                        }
                                    });

                                    // diff is measured in milliseconds, and the chained integer
                                    // divisions truncate to whole days. Example: 13 days and 23
                                    // hours give 13, so no check is made.
                                    Date now = new Date();
                                    long current = now.getTime();

                                    long timestamp = AppSettings.offlineMapTimestamp;
                                    // Beim ersten Mal nur den Zeitstempel setzen, danach alle 14 Tage auf Kartenupdates pruefen
                                    if (AppSettings.offlineMapTimestamp == 0) {
                                        // On the first initialization only the current time is
                                        // stored, and the manager is released without checking.
                                        AppSettings.offlineMapTimestamp = now.getTime();
                                        AppSettings.saveOfflineMapTimestamp(activity);
                                        mapUpdateManager.release();
                                    } else {
                                        long diff = current - AppSettings.offlineMapTimestamp;
                                        long daysSince = diff / 1000 / 60 / 60 / 24;
                                        // A check is due after 14 whole days if the abstractBit2
                                        // flag is clear or a network is connected. The timestamp
                                        // is renewed and saved before the check, so a failed check
                                        // still waits another 14 days. When the network condition
                                        // blocks the check, the timestamp is left unchanged and
                                        // the check is retried on the next initialization.
                                        if (daysSince >= 14 && (!AppSettings.abstractBit2.isFlagSet() || AppUtils.isNetworkConnected())) {
                                            AppSettings.offlineMapTimestamp = now.getTime();
                                            AppSettings.saveOfflineMapTimestamp(activity);
                                            if (!mapUpdateManager.mapLoader.checkForMapDataUpdate()) {
                                                mapUpdateManager.release();
                                            }
                                        } else {
                                            mapUpdateManager.release();
                                        }
                                    }

                                    // With a bound service whose positioningState is 1,
                                    // positioning is started with false.
                                    if (activity.poiwarnerBinder != null) {
                                        PoiwarnerService service = activity.poiwarnerBinder.getService();
                                        if (service.positioningState == 1) {
                                            service.startPositioning(false);
                                        }
                                    }
                                    // If a petrol selector is pending, it is told that the search
                                    // started for this activity.
                                    if (RouteManager.petrolSelector != null) {
                                        RouteManager.petrolSelector.onSearchStarted(activity);
                                    }
                                }
                            } else {
                                // The error name is captured in a final local for the inner
                                // runnable, and the toast is posted to the UI thread. No activity
                                // field is assigned in this branch.
                                final String errorName = error.name();
                                System.out.println("ERROR: Cannot initialize Map Fragment");
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(activity, errorName, 1).show();
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }
    }
}
