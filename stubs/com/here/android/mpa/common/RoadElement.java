// Stand-in for the HERE SDK's RoadElement (not served): a road piece with geometry, speed limit, attributes and names. There is no road
// database: the stand-in knows the roads that code or tests add (add/clear) and the ones the router makes for its legs; a speed limit of
// 0 means none is known.
package com.here.android.mpa.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class RoadElement {
    public enum Attribute {
        DIR_FORWARD, DIR_BACKWARD, DIR_BOTH, DIR_NO_CARS, HIGHWAY, NO_THROUGH_TRAFFIC
    }

    /** How far (metres) a coordinate may be from a known road to be matched to it. */
    private static final double MATCH_DISTANCE = 30;
    private static final List<RoadElement> KNOWN = new CopyOnWriteArrayList<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final Identifier identifier;
    private final List<GeoCoordinate> geometry;
    private final float speedLimit;
    private final float defaultSpeed;
    private final EnumSet<Attribute> attributes;
    private final String roadName;
    private final String routeName;
    private final Date startTime;

    /**
     * Stand-in constructor. speedLimit and defaultSpeed are in metres per second (0 = unknown); startTime is when the
     * road is reached on a route, or null.
     */
    public RoadElement(List<GeoCoordinate> geometry, float speedLimit, float defaultSpeed, EnumSet<Attribute> attributes,
                       String roadName, String routeName, Date startTime) {
        this.identifier = new Identifier("road-" + NEXT_ID.getAndIncrement());
        this.geometry = new ArrayList<>(geometry);
        this.speedLimit = speedLimit;
        this.defaultSpeed = defaultSpeed;
        this.attributes = EnumSet.copyOf(attributes);
        this.roadName = roadName != null ? roadName : "";
        this.routeName = routeName != null ? routeName : "";
        this.startTime = startTime;
    }

    /** Stand-in: makes a road known, so that lookups by position find it. */
    public static void add(RoadElement road) {
        KNOWN.add(road);
    }

    /** Stand-in: forgets all roads added. */
    public static void clear() {
        KNOWN.clear();
    }

    /** The known road nearest to c within 30 m, or null. */
    public static RoadElement getRoadElement(GeoCoordinate c, String marketCode) {
        RoadElement best = null;
        double bestDistance = MATCH_DISTANCE;
        for (RoadElement road : KNOWN) {
            double d = road.distanceTo(c);
            if (d <= bestDistance) {
                bestDistance = d;
                best = road;
            }
        }
        return best;
    }

    /** The known roads with a point or a piece inside box. */
    public static List<RoadElement> getRoadElements(GeoBoundingBox box, String marketCode) {
        List<RoadElement> found = new ArrayList<>();
        GeoCoordinate center = box.getCenter();
        for (RoadElement road : KNOWN) {
            boolean inside = false;
            for (GeoCoordinate p : road.geometry) {
                inside |= box.contains(p);
            }
            if (inside || box.contains(road.nearestPoint(center))) {
                found.add(road);
            }
        }
        return found;
    }

    /** Distance in metres from c to this road. */
    public double distanceTo(GeoCoordinate c) {
        GeoCoordinate p = nearestPoint(c);
        return p != null ? p.distanceTo(c) : Double.MAX_VALUE;
    }

    private GeoCoordinate nearestPoint(GeoCoordinate c) {
        return new GeoPolyline(geometry).getNearest(c);
    }

    public Identifier getIdentifier() { return identifier; }
    public List<GeoCoordinate> getGeometry() { return new ArrayList<>(geometry); }
    /** Metres per second, 0 when unknown. */
    public float getSpeedLimit() { return speedLimit; }
    /** Usual speed on the road in metres per second, 0 when unknown. */
    public float getDefaultSpeed() { return defaultSpeed; }
    public EnumSet<Attribute> getAttributes() { return EnumSet.copyOf(attributes); }
    public String getRoadName() { return roadName; }
    public String getRouteName() { return routeName; }
    public Date getStartTime() { return startTime; }

    /** Length of the geometry in metres. */
    public double getGeometryLength() {
        double length = 0;
        for (int i = 1; i < geometry.size(); i++) {
            length += geometry.get(i - 1).distanceTo(geometry.get(i));
        }
        return length;
    }
}
