/*
 * Holds the cockpit map's view state (2D or 3D, north-up or heading-up) and pushes it onto a HERE
 * Map each time applyToMap runs, together with fleet overlays, traffic, map scheme, position
 * marker and camera. Dimension and follow each take the value 1 or 2; the constructor seeds them
 * from AppSettings.lastCockpitMode, and saveMode writes them back there and to preferences.
 * Last-applied fields such as the truck and zone modes, the traffic flag, the scheme time and the
 * bearing let repeated calls skip work unless reset is passed or a setting changed. A public
 * static current instance is swapped through setCurrent, which clears the cached bearing when the
 * dimension differs so the marker gets redrawn.
 */
package app.routing;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.TrafficEvent;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.auto.NavigationSession;
import de.calrenix.poibase.auto.PoibaseCarAppService;
import de.calrenix.poibase.auto.map.SurfaceRenderer;
import de.calrenix.poibase.gui.MapPoiController;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.settings.values.pois.TruckBlockingsVisible;
import de.calrenix.poibase.settings.values.routing.EnvironmentZonesClass;
import de.calrenix.poibase.settings.values.routing.RouteProfile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.outline.b1_2;
import androidx.car.app.CarContext;
import graphics.ColorUtils;
import prefs.PreferencesHelper;

import java.security.AccessControlException;
import java.util.Date;
import java.util.EnumSet;

/**
 * Steuerung der Kartendarstellung Nord-Oben vs. Fahrtrichtung-Oben,
 * 2D vs. 3D usw.
 */
public final class MapModeController implements Cloneable {

    /**
     * Shared instance; set it through setCurrent so that the bearing reset on a dimension change
     * is applied.
     */
    public static MapModeController current;

    /**
     * Millisecond timestamp of the last automatic day or night scheme check; starting at 0 lets
     * the first check pass the five-minute gate.
     */
    public long lastSchemeTime = 0;

    /**
     * The incoming controller, not the old one, gets lastBearing set to -100, a value no real
     * bearing takes, so its next applyToMap redraws the marker for the new 2D or 3D style.
     */
    public static void setCurrent(@NonNull MapModeController mapModeController) {
        if(current != null) {
            if(current.dimension != mapModeController.dimension) {
                mapModeController.lastBearing = -100;
            }
        }

        current = mapModeController;
    }

    /**
     * Tilt values handed to the map: 0 lies flat for 2D, 73 leans the view for 3D.
     */
    private static final int PERSPECTIVE = 0;

    private static final int PERSPECTIVE_STRONG = 73;

    /**
     * The values 1 and 2 serve both fields: for dimension they mean 2D or 3D, for follow north-up
     * or heading-up.
     */
    private static final int STANDING_MODE = 1;

    private static final int LEANING_MODE = 2;

    /**
     * 1 = 2D
     * 2 = 3D
     */
    public int dimension;

    /**
     * 1 = Nord oben
     * 2 = Fahrtrichtung oben
     */
    public int follow;

    /**
     * Aktuelle Richtung
     */
    public float lastBearing = -1;

    /**
     * Cached marker image and its two 70x70 source bitmaps, rebuilt only when the image is
     * missing, invalid or the indicator is hidden.
     */
    public Image positionMarker = null;

    public Bitmap marker2d = null;

    public Bitmap marker3d = null;

    /**
     * Last applied truck and zone settings; -1 makes the first comparison differ unless a setting
     * itself is -1.
     */
    public int lastTruckMode = -1;

    public int lastZoneMode = -1;

    public boolean trafficVisible = false;

    /**
     * 1 selects the normal scheme and 2 the hybrid scheme through MapHelper; other values leave
     * the scheme as it is in most branches.
     */
    public int schemeStyle = 1;

    public int defaultFollow = 2;

    /**
     * If lastCockpitMode matches none of the four modes, dimension and follow stay 0, and saveMode
     * throws until both are set to 1 or 2.
     */
    public MapModeController() {
        if(AppSettings.lastCockpitMode == MapPoiController.MapMode.MAPMODE_FOLLOW_2D) {
            dimension = STANDING_MODE;
            follow = LEANING_MODE;
        } else if(AppSettings.lastCockpitMode == MapPoiController.MapMode.MAPMODE_FOLLOW_3D) {
            dimension = LEANING_MODE;
            follow = LEANING_MODE;
        } else if(AppSettings.lastCockpitMode == MapPoiController.MapMode.MAPMODE_NORTH_2D) {
            dimension = STANDING_MODE;
            follow = STANDING_MODE;
        } else if(AppSettings.lastCockpitMode == MapPoiController.MapMode.MAPMODE_NORTH_3D) {
            dimension = LEANING_MODE;
            follow = STANDING_MODE;
        }
    }

    /**
     * Maps the (dimension, follow) pair back to a MapMode; for example, dimension 2 with follow 1
     * gives MAPMODE_NORTH_3D.
     */
    public void saveMode() {
        if(dimension == STANDING_MODE && follow == LEANING_MODE) {
            AppSettings.lastCockpitMode = MapPoiController.MapMode.MAPMODE_FOLLOW_2D;
        } else if(dimension == LEANING_MODE && follow == LEANING_MODE) {
            AppSettings.lastCockpitMode = MapPoiController.MapMode.MAPMODE_FOLLOW_3D;
        } else if(dimension == STANDING_MODE && follow == STANDING_MODE) {
            AppSettings.lastCockpitMode = MapPoiController.MapMode.MAPMODE_NORTH_2D;
        } else if(dimension == LEANING_MODE && follow == STANDING_MODE) {
            AppSettings.lastCockpitMode = MapPoiController.MapMode.MAPMODE_NORTH_3D;
        } else {
            throw new IllegalStateException("State not allowed: " + dimension + "/" + follow);
        }

        // The enum's ordinal is stored, so reordering MapMode's constants changes how saved values
        // are read back.
        PreferencesHelper.getPreferences(PoibaseApp.getInstance())
                .edit()
                .putInt("key_last_cockpit_mode", AppSettings.lastCockpitMode.ordinal())
                .apply();
    }

    /**
     * Only a real change resets lastBearing, so setting the same dimension again keeps the cached
     * marker.
     */
    public void setDimension(int mode, boolean save) {
        if(dimension != mode) {
            dimension = mode;
            lastBearing = -100;
        }

        if(save) {
            saveMode();
        }
    }

    /**
     * Unlike setDimension, the cached bearing is not reset here; the marker is redrawn only once
     * the computed bearing changes.
     */
    public void setFollow(int mode, boolean save) {
        follow = mode;
        if(save) {
            saveMode();
        }
    }

    /**
     * Wendet Flottenfunktionen, Verkehrsanzeige, Kartenschema, Positionsmarker und Kartenzentrum an.
     */
    public void applyToMap(@NonNull Map map,
                    @Nullable Location currentLocation,
                    double zoomLevel,
                    Map.Animation animation,
                    @Nullable MapPoiController currentPoiController,
                    boolean reset) {

        // Fleet overlays and traffic are touched only with a purchase; otherwise the map keeps
        // whatever it already shows.
        if(AppUtils.hasPurchase()) {
            try {
                if (RouteProfile.getInstance().getValue() == 4 || RouteProfile.getInstance().getValue() == 3) {
                    // Work is skipped unless reset is set or either setting changed since the last
                    // call, and the new values are cached first.
                    if (reset || lastTruckMode != TruckBlockingsVisible.getInstance().getValue() ||
                            lastZoneMode != EnvironmentZonesClass.getInstance().getValue()) {

                        lastTruckMode = TruckBlockingsVisible.getInstance().getValue();
                        lastZoneMode = EnvironmentZonesClass.getInstance().getValue();

                        // Truck setting 0 or 1 shows all three fleet features; failing that, zone
                        // class 4 shows environmental and congestion zones, and anything else
                        // shows congestion zones only.
                        if (TruckBlockingsVisible.getInstance().getValue() == 0 || TruckBlockingsVisible.getInstance().getValue() == 1) {
                            map.setFleetFeaturesVisible(
                                    EnumSet.of(Map.FleetFeature.TRUCK_RESTRICTIONS, Map.FleetFeature.ENVIRONMENTAL_ZONES, Map.FleetFeature.CONGESTION_ZONES)
                            );
                        } else if (EnvironmentZonesClass.getInstance().getValue() == 4) {
                            // Umweltzonen und Congestion-Zonen anzeigen
                            map.setFleetFeaturesVisible(
                                    EnumSet.of(Map.FleetFeature.ENVIRONMENTAL_ZONES, Map.FleetFeature.CONGESTION_ZONES)
                            );
                        } else {
                            // Nur Congestion-Zonen anzeigen
                            map.setFleetFeaturesVisible(
                                    EnumSet.of(Map.FleetFeature.CONGESTION_ZONES)
                            );
                        }
                    }
                } else if (EnvironmentZonesClass.getInstance().getValue() == 4) {
                    // For other route profiles only zone class 4 changes the overlays; any other
                    // zone class leaves the fleet features as they were.
                    if (reset || lastZoneMode != EnvironmentZonesClass.getInstance().getValue()) {
                        lastZoneMode = EnvironmentZonesClass.getInstance().getValue();

                        // Umweltzonen und Congestion-Zonen anzeigen
                        map.setFleetFeaturesVisible(
                                EnumSet.of(Map.FleetFeature.ENVIRONMENTAL_ZONES, Map.FleetFeature.CONGESTION_ZONES)
                        );
                    }
                }
            } catch (AccessControlException ace) {
                // The exception is printed and skipped, so the traffic step below still runs.
                ace.printStackTrace();
            }

            // Same change detection as above: the traffic layer is updated only on reset or when
            // the flag differs from the cached one.
            if(reset || trafficVisible != AppSettings.showTraffic.isFlagSet()) {
                trafficVisible = AppSettings.showTraffic.isFlagSet();
                if (AppSettings.showTraffic.isFlagSet()) {
                    map.setTrafficInfoVisible(true);
                    map.getMapTrafficLayer().setDisplayFilter(TrafficEvent.Severity.HIGH);  // nur große Jams
                } else {
                    map.setTrafficInfoVisible(false);
                }
            }
        }

        // Auf Auto-Modus reagieren
        String newScheme = null;
        // In display mode 2 the scheme follows the car's dark mode; this reads
        // PoibaseCarAppService.session, which must be non-null here.
        if(NavigationHelper.displayMode == 2) {
            CarContext carContext = PoibaseCarAppService.session.getCarContext();
            boolean darkMode = carContext.isDarkMode();
            if(darkMode) {
                if (schemeStyle == 1) {
                    newScheme = MapHelper.normalScheme(map, true);
                } else {
                    // In dark mode any style other than 1 gets hybrid, whereas in light mode only
                    // style 2 does and other values leave newScheme null.
                    newScheme = MapHelper.hybridScheme(map, true);
                }
            } else {
                if (schemeStyle == 1) {
                    newScheme = MapHelper.normalScheme(map, false);
                } else if (schemeStyle == 2) {
                    newScheme = MapHelper.hybridScheme(map, false);
                }
            }
        } else {
            // Mapscheme in AppSettings
            if (AppSettings.mapScheme == 4) {
                // Automatic mode needs a position, so without one the scheme stays unchanged; this
                // branch sets the scheme directly and leaves newScheme null.
                if(currentLocation != null) {
                    boolean apply = false;
                    double latitude = currentLocation.getLatitude();
                    double longitude = currentLocation.getLongitude();

                    if (!NavigationHelper.isAndroidAutoNavigating()) {
                        // Elapsed time is floored to whole minutes, so 299,999 ms counts as 4 and
                        // waits, while 300,000 ms counts as 5 and applies.
                        long diffMin = (AppUtils.timeOrDefault(new Date(), 0L) - lastSchemeTime) / (1000 * 60);
                        if (diffMin >= 5) {  // Wenigstens 5 Minuten zwischen den Schemes
                            apply = true;
                        }
                    }

                    if (apply) {
                        // Transit schemes are used only when both conditions hold and the flag
                        // below is not set; otherwise the normal or hybrid scheme is picked.
                        if (PoibaseApp.getInstance().tertiaryGate.isMonitored() && b1_2.o() == 1) {
                            // Transitkarten bevorzugt verwenden
                            if (!AppSettings.abstractSecondBit8192.isFlagSet()) {
                                if (AppUtils.isNightTime(latitude, longitude)) {
                                    // Each branch compares before setting, so an unchanged scheme
                                    // is not set again.
                                    if (map.getMapScheme().compareTo("normal.night.transit") != 0) {
                                        map.setMapScheme("normal.night.transit");
                                    }
                                } else {
                                    if (map.getMapScheme().compareTo("normal.day.transit") != 0) {
                                        map.setMapScheme("normal.day.transit");
                                    }
                                }
                            } else {
                                if (AppUtils.isNightTime(latitude, longitude)) {
                                    if (schemeStyle == 1) {
                                        if (map.getMapScheme().compareTo(MapHelper.normalScheme(map, true)) != 0) {
                                            map.setMapScheme(MapHelper.normalScheme(map, true));
                                        }
                                    } else if (schemeStyle == 2) {
                                        if (map.getMapScheme().compareTo(MapHelper.hybridScheme(map, true)) != 0) {
                                            map.setMapScheme(MapHelper.hybridScheme(map, true));
                                        }
                                    }
                                } else if (schemeStyle == 1) {
                                    if (map.getMapScheme().compareTo(MapHelper.normalScheme(map, false)) != 0) {
                                        map.setMapScheme(MapHelper.normalScheme(map, false));
                                    }
                                } else if (map.getMapScheme().compareTo(MapHelper.hybridScheme(map, false)) != 0) {
                                    map.setMapScheme(MapHelper.hybridScheme(map, false));
                                }
                            }
                        } else {
                            // Transitkarten nicht verfügbar
                            if (AppUtils.isNightTime(latitude, longitude)) {
                                if (schemeStyle == 1) {
                                    if (map.getMapScheme().compareTo(MapHelper.normalScheme(map, true)) != 0) {
                                        map.setMapScheme(MapHelper.normalScheme(map, true));
                                    }
                                } else if (schemeStyle == 2) {
                                    if (map.getMapScheme().compareTo(MapHelper.hybridScheme(map, true)) != 0) {
                                        map.setMapScheme(MapHelper.hybridScheme(map, true));
                                    }
                                }
                            } else if (schemeStyle == 1) {
                                if (map.getMapScheme().compareTo(MapHelper.normalScheme(map, false)) != 0) {
                                    map.setMapScheme(MapHelper.normalScheme(map, false));
                                }
                            } else if (map.getMapScheme().compareTo(MapHelper.hybridScheme(map, false)) != 0) {
                                map.setMapScheme(MapHelper.hybridScheme(map, false));
                            }
                        }

                        // The timestamp is renewed whenever the check runs, even if no scheme
                        // changed, so the next check waits another five minutes.
                        lastSchemeTime = AppUtils.timeOrDefault(new Date(), 0L);
                    }
                }

            } else if(AppSettings.mapScheme == 1) {
                // Scheme 1 always uses the day variant, and scheme 2 the night variant, where any
                // style other than 1 gets hybrid; other scheme values change nothing here.
                if(schemeStyle == 1) {
                    newScheme = MapHelper.normalScheme(map, false);
                } else if(schemeStyle == 2) {
                    newScheme = MapHelper.hybridScheme(map, false);
                }
            } else if(AppSettings.mapScheme == 2) {
                if(schemeStyle == 1 ) {
                    newScheme = MapHelper.normalScheme(map, true);
                } else {
                    newScheme = MapHelper.hybridScheme(map, true);
                }
            }
        }

        // A chosen scheme is set even when the map already uses it.
        if(newScheme != null) {
            map.setMapScheme(newScheme);
        }

        // 3D: geneigte Ansicht
        int orientation = PERSPECTIVE_STRONG;

        if(dimension == STANDING_MODE) {
            orientation = PERSPECTIVE;
        }

        // Without a location only the tilt is adjusted; marker, transform center and camera are
        // left alone.
        if(currentLocation == null) {
            if (map.getTilt() !=  orientation) {
                map.setTilt(orientation, animation);
            }
        } else {
            /**
             * Android Auto:
             *
             * Transformationszentrum auf den sichtbaren Anzeigebereich der Surface ausrichten
             */
            if(NavigationHelper.isAndroidAutoNavigating()) {
                // Moves the Android Auto map's transform center into the middle of the visible
                // surface area; this changes the session's map, not the map passed in.
                NavigationSession session = PoibaseCarAppService.session;
                SurfaceRenderer renderer = session.surfaceRenderer;
                if (renderer != null) {
                    Map aaMap = session.getMap();
                    if (aaMap != null) {
                        Rect hostArea = renderer.surfaceBounds;

                        // Linker und oberer Rand
                        int leftOffset = 0;
                        int topOffset = 0;
                        if (hostArea != null) {
                            // Bounds are multiplied by two; a missing bounds rectangle or surface
                            // size leaves the offsets at 0.
                            leftOffset = hostArea.left * 2;
                            topOffset = hostArea.top * 2;
                        }

                        Point maxSurfaceArea = renderer.surfaceSize;

                        // Bildschirmende - Teilbereich von Surface Rechts
                        int rightOffset = 0;
                        if (hostArea != null && maxSurfaceArea != null) {
                            rightOffset = (maxSurfaceArea.x - hostArea.right) * 2;
                        }

                        // Bildschirmende - Teilbereich von Surface Unten
                        int bottomOffset = 0;
                        if (hostArea != null && maxSurfaceArea != null) {
                            bottomOffset = (maxSurfaceArea.y - hostArea.bottom) * 2;
                        }

                        // Horizontale Mitte des sichtbaren Bereichs
                        int px = (aaMap.getWidth() - (rightOffset + leftOffset)) / 2 + leftOffset;
                        aaMap.getWidth();

                        // Vertikale Lage abhängig vom Kartenmodus
                        int py;
                        // For example, a height of 800 with top plus bottom offsets of 200 leaves
                        // 600 visible: north-up 2D gives 800 - 600 / 1.9 = 484, and any other mode
                        // gives 800 - 600 / 4 = 650, lower on screen.
                        if(follow == STANDING_MODE && dimension == STANDING_MODE) {
                            py = (int) (aaMap.getHeight() - (aaMap.getHeight() - (topOffset + bottomOffset)) / 1.9f);
                        } else {
                            py = aaMap.getHeight() - (aaMap.getHeight() - (topOffset + bottomOffset)) / 4;
                        }

                        // The horizontal part is centred in the visible span: width 1000 with left
                        // 100 and right 300 gives (1000 - 400) / 2 + 100 = 400.
                        PointF newTransformCenter = new PointF(px, py);
                        aaMap.setTransformCenter(newTransformCenter);
                    }
                }

            }

            // Der Rest mit Bearing
            float orientationAngle = 0;
            // Heading-up rotates the map by the location bearing; north-up keeps the map at 0 and
            // rotates the marker instead.
            if(follow == LEANING_MODE) {
                orientationAngle = currentLocation.getBearing();
            }

            float bearing = 0;
            if(follow == STANDING_MODE) {
                bearing = currentLocation.getBearing();
            }

            // Keeps the marker upright in heading-up mode, because there the map itself turns.
            if (follow != STANDING_MODE) {
                bearing = 0;
            }

            // Both 70x70 bitmaps are rebuilt together, so later bearing changes can rotate either
            // one without reloading the drawables.
            if(positionMarker == null || !positionMarker.isValid() || !map.getPositionIndicator().isVisible()) {
                positionMarker = new Image();
                Drawable drawableMarker2d = PoibaseApp.getInstance().getResources()
                        .getDrawable(R.drawable.ic_marker, null);
                marker2d = AppUtils.drawableToBitmap(drawableMarker2d, 70, 70);
                Drawable drawableMarker3d = PoibaseApp.getInstance().getResources()
                        .getDrawable(R.drawable.ic_marker_3d, null);
                marker3d = AppUtils.drawableToBitmap(drawableMarker3d, 70, 70);
                if (dimension == LEANING_MODE) {
                    positionMarker.setBitmap(ColorUtils.rotateBitmap(marker3d, bearing));
                } else {
                    positionMarker.setBitmap(ColorUtils.rotateBitmap(marker2d, bearing));
                }
                // Integer.MAX_VALUE as the z-index draws the indicator above the map's other
                // objects.
                map.getPositionIndicator().setZIndex(Integer.MAX_VALUE);
                map.getPositionIndicator().setMarker(positionMarker);
                map.getPositionIndicator().setSmoothPositionChange(true);
                map.getPositionIndicator().setVisible(true);
            }

            // Bei zu geringer Geschwindigkeit keine Ausrichtung
            if (Double.isNaN(currentLocation.getSpeed()) || currentLocation.getSpeed() < 0.8) {
                // Below 0.8 (Location speeds are in m/s) or with NaN the heading is unreliable, so
                // -1 marks "no heading" for the steps below and for setCenter.
                orientationAngle = -1;
            }

            GeoUtils.toGeoCoordinate(PoiwarnerService.getBestLocation());

            // Redraws only on a changed bearing; in heading-up mode the bearing stays 0, so this
            // fires only after a reset to -100 or on the first call.
            if(lastBearing != bearing) {
                lastBearing = bearing;
                if (dimension == LEANING_MODE) {
                    positionMarker.setBitmap(ColorUtils.rotateBitmap(marker3d, bearing));
                } else {
                    positionMarker
                            .setBitmap(ColorUtils.rotateBitmap(marker2d, bearing));
                }

                map.getPositionIndicator().setMarker(positionMarker);
            }

            // Position darstellen
            map.getPositionIndicator().setVisible(true);

            // A pending tilt change is applied without animation.
            if(map.getTilt() != orientation) {
                animation = Map.Animation.NONE;
            }

            if(orientationAngle != -1) {
                // In 3D with a transform center more than 90 px off the horizontal middle, the
                // heading is turned back 18 degrees; a heading of 10 becomes -8, which wraps to
                // 352.
                if (dimension == LEANING_MODE && Math.abs(map.getTransformCenter().x - map.getWidth() / 2.0f) > 90) {
                    orientationAngle = orientationAngle - 18;
                }

                if (orientationAngle < 0) {
                    orientationAngle += 360;
                }
            }
            // With this flag set, the camera jumps without animation when zoom changes by less
            // than one level (or is -1) and the heading moves by less than 15 degrees (or is -1).
            if(AppSettings.abstractBit1048576.isFlagSet() && ((Math.abs(zoomLevel - map.getZoomLevel()) < 1.0 || zoomLevel == -1) && (GeoUtils.bearingDifference((int) orientationAngle, (int) map.getOrientation()) < 15
                    || orientationAngle == -1))) {
                animation = Map.Animation.NONE;
            }

            // Centres on the current position with the chosen zoom, heading (-1 passed unchanged)
            // and tilt.
            map.setCenter(new GeoCoordinate(currentLocation.getLatitude(), currentLocation.getLongitude()), animation,
                    zoomLevel, orientationAngle, orientation);
        }

        // Kartenausschnitt im Hintergrund an den Controller melden
        Thread setMapBoundsThread = new Thread(new MapBoundsUpdater(currentPoiController, map));
        // A new thread starts on each call, so the controller's tile loading does not run on the
        // caller's thread.
        setMapBoundsThread.start();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so a clone shares positionMarker and both marker
        // bitmaps with the original.
        return super.clone();
    }
}
