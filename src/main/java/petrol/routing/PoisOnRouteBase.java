/*
 * Matches points of interest to the elements of a route and draws overlays for them on a HERE map
 * container. Tile maps keyed at the configured zoom hold candidate route elements; TileCollector,
 * working on the PetrolRouteSelector subclass, fills elementsByTileNear and tileKeys.
 * matchElements looks up each poi's tile, picks the nearest candidate, filters it by heading and
 * distance and reports each hit to an ElementCallback. collectPois wraps this with a
 * ResultCollector that gathers PoiResult objects. RouteElementInfo lazily caches each element's
 * origin and heading, and the static helpers draw squares, circles, markers and tile outlines.
 */
package petrol.routing;

import android.graphics.Color;
import android.graphics.Point;

import app.outline.j_2;

import app.poi.data.CampingPoi;
import app.poi.data.PriceParser;
import app.routing.GeoUtils;

import com.google.android.gms.maps.model.LatLng;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolygon;
import com.here.android.mpa.common.GeoPolyline;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.mapping.MapCircle;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapLabeledMarker;
import com.here.android.mpa.mapping.MapPolygon;
import com.here.android.mpa.routing.RouteElement;

import ui.style.BearingUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public abstract class PoisOnRouteBase {
    /**
     * Maps a tile key to candidate elements; matchElements reads it only when useElementsByTile is
     * true.
     */
    public final HashMap<String, ArrayList<PoisOnRouteBase.RouteElementInfo>> elementsByTile;
    /**
     * Maps a tile key to candidate elements; matchElements reads it when useElementsByTile is
     * false, and TileCollector appends one RouteElementInfo per matched element for every tile
     * around the poi.
     */
    public final HashMap<String, ArrayList<PoisOnRouteBase.RouteElementInfo>> elementsByTileNear;
    public final RouteData route;
    public final List<RouteElement> routeElements;
    /**
     * Holds "x-y" tile strings in the format drawTiles splits and parses.
     */
    public final HashSet<String> tileKeys;
    public final int tileX;
    public final int tileY;
    public final int zoom;
    public final HashSet<String> visitedTiles;
    /**
     * matchElements scans this list in its highway branch, separately from the poi list it is
     * given.
     */
    public ArrayList<CampingPoi> pois;

    public PoisOnRouteBase(RouteData route, int tileX, int tileY, int zoom) {
        // A route is required because every matching step reads its elements.
        if (route == null) {
            throw new IllegalArgumentException("Route has to be set in PoisOnRouteAbstract!");
        } else {
            this.route = route;
            List<RouteElement> elements = route.getRouteElements();
            if (elements != null) {
                this.routeElements = elements;
            } else {
                this.routeElements = null;
            }

            this.tileX = tileX;
            this.tileY = tileY;
            this.zoom = zoom;
            this.tileKeys = new HashSet<>();
            this.visitedTiles = new HashSet<>();
            this.elementsByTile = new HashMap<>();
            this.elementsByTileNear = new HashMap<>();
        }
    }

    /**
     * Draws each price entry as an outline, either a square from GeoUtils.boundsAround or a circle
     * of the given radius, plus a labeled marker. Entries must be PriceParser.PriceEntry objects
     * or the cast fails. The fill alpha is 0, so only the outline shows.
     */
    public static void drawPois(MapContainer container, ArrayList entries, int lineColor, int fillColor, int radius, String labelPrefix, String labelSuffix, String label, boolean drawSquare) {
        if (entries == null) {
            return;
        }
        int index = 0;

        for (PriceParser.PriceEntry entry : (ArrayList<PriceParser.PriceEntry>) entries) {
            GeoCoordinate position = entry.getPosition();
            if (drawSquare) {
                GeoUtils.Bounds bounds = GeoUtils.boundsAround(radius, entry.getPosition().getLatitude(), entry.getPosition().getLongitude());
                ArrayList<GeoCoordinate> corners = new ArrayList<>();
                corners.add(new GeoCoordinate(bounds.minLat, bounds.minLon));
                corners.add(new GeoCoordinate(bounds.minLat, bounds.maxLon));
                corners.add(new GeoCoordinate(bounds.maxLat, bounds.maxLon));
                corners.add(new GeoCoordinate(bounds.maxLat, bounds.minLon));
                // Repeating the first corner closes the ring.
                corners.add(new GeoCoordinate(bounds.minLat, bounds.minLon));
                GeoPolygon geoPolygon = new GeoPolygon(corners);
                MapPolygon polygon = new MapPolygon(geoPolygon);
                polygon.setFillColor(Color.argb(0, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)));
                polygon.setLineColor(lineColor);
                // the first entry is drawn with a thicker outline
                if (index != 0) {
                    polygon.setLineWidth(4);
                } else {
                    polygon.setLineWidth(10);
                }

                polygon.setZIndex(0);
                container.addMapObject(polygon);
            } else {
                MapCircle circle = new MapCircle(radius, position);
                circle.setFillColor(Color.argb(0, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)));
                circle.setLineColor(lineColor);
                if (index != 0) {
                    circle.setLineWidth(4);
                } else {
                    circle.setLineWidth(10);
                }

                circle.setZIndex(0);
                container.addMapObject(circle);
            }

            MapLabeledMarker marker = new MapLabeledMarker(position);
            if (label != null) {
                // A fixed label is shared by all entries; without one, the 1-based position is
                // used, so the third entry with prefix "#" and an empty suffix reads "#3".
                marker.setLabelText("GER", labelPrefix + label + labelSuffix);
            } else {
                marker.setLabelText("GER", j_2.k(labelPrefix).append(Integer.toString(index + 1)).append(labelSuffix).toString());
            }

            marker.setFontScalingFactor(4.0F);
            container.addMapObject(marker);
            if (entry.route != null) {
                String.format("%.2f", Double.valueOf(entry.waypointIndex / 60.0));
            }
            index++;
        }

    }

    /**
     * Marks each result's poi with a fixed 400 m circle whose fill keeps the color's RGB at alpha
     * 40, making it semi-transparent.
     */
    public static void drawCircles(MapContainer container, ArrayList results, int lineColor, int fillColor) {
        for (PoiResult result : (ArrayList<PoiResult>) results) {
            CampingPoi poi = result.poi;
            MapCircle circle = new MapCircle(400.0D, new GeoCoordinate(poi.latitude, poi.longitude));
            circle.setFillColor(Color.argb(40, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)));
            circle.setLineColor(lineColor);
            circle.setLineWidth(4);
            circle.setZIndex(0);
            container.addMapObject(circle);
        }

    }

    public static int getGreen() {
        return Color.parseColor("#669900");
    }

    public static int getRed() {
        return Color.parseColor("#cc0000");
    }

    public static int getOrange() {
        return Color.parseColor("#ff8800");
    }

    /**
     * Outlines each tile named by an "x-y" string; a malformed string makes parseInt or the array
     * index throw. For tile "3-5" the pixel square runs from (768,1280) to (1024,1536) at
     * this.zoom, and its corners are added in the order top-left, top-right, bottom-right,
     * bottom-left.
     */
    public final void drawTiles(MapContainer container, HashSet<String> tiles, int lineColor, int fillColor) {
        for (String tile : tiles) {
            String[] parts = tile.split("-");
            int tileXIndex = Integer.parseInt(parts[0]);
            int tileYIndex = Integer.parseInt(parts[1]);
            // tiles are 256 pixels wide
            Point point = new Point(tileXIndex * 256, tileYIndex * 256);
            LatLng topLeft = BearingUtils.pixelToLatLng(point.x, point.y, this.zoom);
            LatLng bottomRight = BearingUtils.pixelToLatLng(point.x + 256, point.y + 256, this.zoom);
            GeoCoordinate topRight = new GeoCoordinate(topLeft.latitude, bottomRight.longitude);
            GeoCoordinate bottomLeft = new GeoCoordinate(bottomRight.latitude, topLeft.longitude);
            GeoPolygon geoPolygon = new GeoPolygon();
            GeoCoordinate corner = GeoUtils.toGeoCoordinateFromLatLng(topLeft);
            // A corner that fails to convert is left out, so the polygon can end up with fewer
            // than four points.
            if (corner != null) {
                geoPolygon.add(corner);
            }

            geoPolygon.add(topRight);
            corner = GeoUtils.toGeoCoordinateFromLatLng(bottomRight);
            if (corner != null) {
                geoPolygon.add(corner);
            }

            geoPolygon.add(bottomLeft);
            MapPolygon polygon = new MapPolygon(geoPolygon);
            polygon.setFillColor(fillColor);
            polygon.setLineColor(lineColor);
            container.addMapObject(polygon);
        }

    }

    /**
     * Returns an empty list when pois is empty or the route has no elements; otherwise results
     * appear in the order matchElements reports them. pois must not be null.
     */
    public final ArrayList<PoisOnRouteBase.PoiResult> collectPois(ArrayList<CampingPoi> pois, int maxDistance, boolean checkHighway, boolean checkSide, boolean useElementsByTile) {
        ArrayList<PoiResult> results = new ArrayList<>(pois.size());
        if (pois.size() > 0) {
            RouteData route = this.route;
            if (route.getRouteElements() != null) {
                route.getPolyline();
                this.matchElements(pois, maxDistance, checkHighway, checkSide, useElementsByTile, new PoisOnRouteBase.ResultCollector(results));
            }
        }

        return results;
    }

    /**
     * For each poi, takes the candidates in its tile, keeps the one whose origin is nearest, and
     * reports a hit through the callback when the heading and distance checks pass. A poi whose
     * tile has no entry is skipped.
     */
    public final void matchElements(ArrayList poiList, int maxDistance, boolean checkHighway, boolean checkSide, boolean useElementsByTile, ElementCallback callback) {
        List<RouteElement> elements = this.route.getRouteElements();
        for (CampingPoi poi : (ArrayList<CampingPoi>) poiList) {
            GeoCoordinate coordinate = new GeoCoordinate(poi.latitude, poi.longitude);
            int zoom = this.zoom;
            ArrayList<RouteElementInfo> candidates;
            if (useElementsByTile) {
                candidates = elementsByTile.get(BearingUtils.tileKeyAt(poi.latitude, poi.longitude, zoom));
            } else {
                candidates = elementsByTileNear.get(BearingUtils.tileKeyAt(poi.latitude, poi.longitude, zoom));
            }

            // pick the route element whose start lies closest to the poi
            RouteElementInfo info;
            if (candidates != null && candidates.size() == 1) {
                info = candidates.get(0);
            } else if (candidates != null) {
                double bestDistance = Double.MAX_VALUE;
                info = null;
                for (RouteElementInfo candidate : candidates) {
                    double distanceTo = candidate.getOrigin().distanceTo(poi.getCoordinate());
                    if (distanceTo < bestDistance) {
                        info = candidate;
                        bestDistance = distanceTo;
                    }
                }
            } else {
                info = null;
            }

            boolean matchesDirection;
            Boolean onDrivingSide;
            // The heading test runs for pois that have directions; for pois without them it runs
            // only when checkSide asks for the side check.
            if (info != null && (!poi.hasNoDirections() || checkSide)) {
                if (!poi.hasNoDirections()) {
                    // the element's heading has to be within 60 degrees of one of the poi's directions
                    matchesDirection = true;
                    for (Integer direction : poi.directionIds) {
                        int value = direction;
                        // The difference wraps around 360: a heading of 350 against a direction of
                        // 10 gives 340, then 20, which is under 60 and matches.
                        double difference = Math.abs(info.getHeading2() - value);
                        if (difference > 180.0) {
                            difference = 360.0 - difference;
                        }
                        if (difference < 60.0) {
                            matchesDirection = true;
                            break;
                        }
                        matchesDirection = false;
                    }
                    onDrivingSide = null;
                } else if (checkSide) {
                    // With checkSide and no poi directions, the isBehind result both filters the
                    // poi and is reused for the ranking below.
                    onDrivingSide = GeoUtils.isBehind(info.getOrigin(), info.getHeading2(), poi.getCoordinate());
                    matchesDirection = onDrivingSide;
                } else {
                    onDrivingSide = null;
                    matchesDirection = true;
                }
            } else {
                onDrivingSide = null;
                matchesDirection = true;
            }

            if (matchesDirection && info != null) {
                RouteElement element = info.element;
                RoadElement roadElement = element.getRoadElement();
                int distance = Integer.MAX_VALUE;
                boolean inRange;
                // The distance gate below applies only to highway road elements when checkHighway
                // is set; every other element passes this step.
                if (roadElement != null && checkHighway && roadElement.getAttributes().contains(RoadElement.Attribute.HIGHWAY)) {
                    GeoCoordinate closest = info.getOrigin();
                    int closestDistance = Integer.MAX_VALUE;
                    for (CampingPoi other : pois) {
                        int otherDistance = (int) Math.round(other.getCoordinate().distanceTo(coordinate));
                        if (otherDistance < closestDistance) {
                            closest = other.getCoordinate();
                            closestDistance = otherDistance;
                        }
                    }
                    if (closestDistance < Integer.MAX_VALUE) {
                        RoadElement.getRoadElement(closest, "GER");
                        distance = closestDistance;
                    }
                    inRange = distance <= maxDistance;
                } else {
                    inRange = true;
                }

                Date startTime;
                boolean matched;
                if (inRange) {
                    // The distance is measured to the nearest point on the element's geometry
                    // rather than to its origin.
                    GeoCoordinate nearest = new GeoPolyline(element.getGeometry()).getNearest(coordinate);
                    if (nearest != null) {
                        distance = (int) Math.round(nearest.distanceTo(coordinate));
                        ArrayList<RouteElement> elementList = (ArrayList<RouteElement>) elements;
                        int index = elementList.indexOf(element);
                        if (index > 0) {
                            // the previous element may run closer to the poi
                            index--;
                            RouteElement previous = elementList.get(index);
                            GeoCoordinate nearestPrevious = new GeoPolyline(previous.getGeometry()).getNearest(coordinate);
                            if (nearestPrevious != null) {
                                double distanceTo = nearestPrevious.distanceTo(coordinate);
                                if (distanceTo < distance) {
                                    distance = (int) Math.round(distanceTo);
                                }
                            }
                        }
                        // A hit also needs a road element, because its start time goes into the
                        // result.
                        if (distance <= maxDistance && element.getRoadElement() != null) {
                            startTime = element.getRoadElement().getStartTime();
                            matched = true;
                        } else {
                            matched = false;
                            startTime = null;
                        }
                    } else {
                        matched = false;
                        startTime = null;
                    }
                } else {
                    matched = false;
                    startTime = null;
                }

                if (matched) {
                    if (onDrivingSide == null) {
                        // When the side was not computed earlier, it is worked out now for ranking
                        // only; it no longer affects whether the poi matches.
                        onDrivingSide = GeoUtils.isBehind(info.getOrigin(), info.getHeading2(), poi.getCoordinate());
                    }
                    // pois on the driving side are ranked 50 m closer
                    if (onDrivingSide) {
                        // A raw 120 m becomes 70 m, so the reported distance can be negative.
                        distance -= 50;
                    }
                    callback.onElement(poi, distance, startTime, element);
                }
            }
        }
    }

    /**
     * Wraps one route element and lazily caches its first geometry point and its heading.
     */
    public static final class RouteElementInfo {
        public int cachedHeading = -1;
        public RouteElement element = null;
        public GeoCoordinate origin = null;

        public RouteElementInfo(RouteElement element) {
            this.element = element;
        }

        /**
         * -1 marks an uncomputed heading. An element with fewer than two geometry points returns
         * -1 without caching it, so the geometry is read again on every call.
         */
        public final int getHeading2() {
            int heading = this.cachedHeading;
            int result = -1;
            if (heading != -1) {
                return heading;
            }
            RouteElement element = this.element;
            if (element == null) {
                throw new NullPointerException("no route element set when requesting Direction.");
            }
            List<GeoCoordinate> geometry = element.getGeometry();
            if (geometry.size() > 1) {
                GeoCoordinate next = geometry.get(1);
                // The heading runs from the first geometry point toward the second, rounded to
                // whole degrees.
                result = (int) Math.round(this.getOrigin().getHeading(next));
                this.cachedHeading = result;
            }

            return result;
        }

        public final GeoCoordinate getOrigin() {
            GeoCoordinate origin = this.origin;
            if (origin != null) {
                return origin;
            }
            RouteElement element = this.element;
            if (element == null) {
                throw new NullPointerException("no route element set when requesting TileIdOrigin.");
            }
            // The first geometry point is cached, so later calls skip the element.
            return this.origin = (GeoCoordinate) element.getGeometry().get(0);
        }
    }

    /**
     * Carries the ranked distance from matchElements, which may include the 50 m driving-side
     * reduction.
     */
    public static final class PoiResult {
        public int distance;
        public CampingPoi poi;
        public Date startTime;
    }

    public interface ElementCallback {
        void onElement(CampingPoi poi, int distance, Date startTime, RouteElement element);
    }

    /**
     * Appends one PoiResult per callback into the caller's list, in the order the callbacks
     * arrive.
     */
    public static final class ResultCollector implements ElementCallback {
        public final ArrayList<PoiResult> results;

        public ResultCollector(ArrayList<PoiResult> results) {
            this.results = results;
        }

        @Override
        public final void onElement(CampingPoi poi, int distance, Date startTime, RouteElement element) {
            PoiResult result = new PoiResult();
            result.poi = poi;
            result.distance = distance;
            result.startTime = startTime;
            this.results.add(result);
        }
    }
}
