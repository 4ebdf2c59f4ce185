// Stand-in for the HERE SDK's Route (not served): a route through the plan's waypoints with straight legs; lengths from great-circle
// distance, times from length at the transport mode's speed, one route element per leg, maneuvers at the start, at each further
// waypoint and at the destination; serializes to bytes (waypoints and all route options) and back.
package com.here.android.mpa.routing;

import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolyline;
import com.here.android.mpa.common.RoadElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

public class Route {
    /** Sub-leg index that stands for the whole route. */
    public static final int WHOLE_ROUTE = 0x0FFFFFFF;

    public enum TrafficPenaltyMode {
        OPTIMAL, AVOID_LONG_TERM_CLOSURES
    }

    public enum SerializerError {
        NONE, INVALID_DATA
    }

    public interface SerializationCallback {
        void onSerializationComplete(SerializationResult result);
    }

    public interface DeserializationCallback {
        void onDeserializationComplete(DeserializationResult result);
    }

    public static class SerializationResult {
        public final byte[] data;
        public final SerializerError error;

        SerializationResult(byte[] data, SerializerError error) {
            this.data = data;
            this.error = error;
        }
    }

    public static class DeserializationResult {
        public final Route route;
        public final SerializerError error;

        DeserializationResult(Route route, SerializerError error) {
            this.route = route;
            this.error = error;
        }
    }

    /** Serialized form: 1 held mode, count, direction and truck mode; 2 adds type, avoidances and truck dimensions. */
    private static final int FORMAT = 2;

    private final RoutePlan plan;
    private final List<RouteWaypoint> waypoints = new ArrayList<>();
    private final int[] legLengths;
    private final int[] legDurations;
    private final List<RouteElement> elements = new ArrayList<>();
    private final List<Maneuver> maneuvers = new ArrayList<>();

    /** Builds the route through the waypoints of plan (at least two), leaving now. */
    Route(RoutePlan plan) {
        this.plan = plan;
        for (int i = 0; i < plan.getWaypointCount(); i++) {
            waypoints.add(plan.getWaypoint(i));
        }
        int legs = waypoints.size() - 1;
        legLengths = new int[legs];
        legDurations = new int[legs];
        double speed = plan.getRouteOptions().getSpeed();
        long now = System.currentTimeMillis();
        long elapsedMs = 0;
        int fromStart = 0;
        for (int i = 0; i < legs; i++) {
            GeoCoordinate a = waypoints.get(i).getOriginalPosition(), b = waypoints.get(i + 1).getOriginalPosition();
            double length = a.distanceTo(b);
            legLengths[i] = (int) Math.round(length);
            // Travel time is the straight-line length at one fixed speed, taken as metres per
            // second since elapsedMs scales it by 1000, where the SDK uses road data. For example,
            // 1,000 m at 13.9 gives 72 s.
            legDurations[i] = (int) Math.round(length / speed);
            List<GeoCoordinate> geometry = new ArrayList<>();
            geometry.add(a);
            geometry.add(b);
            elements.add(new RouteElement(new RoadElement(geometry, 0f, (float) speed,
                    EnumSet.of(RoadElement.Attribute.DIR_BOTH), "", "", new Date(now + elapsedMs))));
            maneuvers.add(maneuverAt(i, fromStart, legLengths[i], new Date(now + elapsedMs)));
            fromStart += legLengths[i];
            elapsedMs += legDurations[i] * 1000L;
        }
        maneuvers.add(new Maneuver(waypoints.get(legs).getOriginalPosition(), Maneuver.Action.END, Maneuver.Turn.NO_TURN,
                Maneuver.Icon.END, fromStart, 0, new Date(now + elapsedMs)));
    }

    /** The maneuver at waypoint i, where leg i begins. */
    private Maneuver maneuverAt(int i, int fromStart, int toNext, Date time) {
        GeoCoordinate here = waypoints.get(i).getOriginalPosition();
        if (i == 0) {
            return new Maneuver(here, Maneuver.Action.NO_ACTION, Maneuver.Turn.NO_TURN, Maneuver.Icon.START, fromStart, toNext, time);
        }
        double in = waypoints.get(i - 1).getOriginalPosition().getHeading(here);
        double out = here.getHeading(waypoints.get(i + 1).getOriginalPosition());
        // Brings the heading change into -180..180, positive to the right. An in of 350 and an out
        // of 10 give ((-340)%360+540)%360-180 = 20, a KEEP_RIGHT rather than a 340-degree left.
        double delta = ((out - in) % 360 + 540) % 360 - 180;
        Maneuver.Turn turn = Maneuver.turnFor(delta);
        Maneuver.Action action = waypoints.get(i).getWaypointType() == RouteWaypoint.Type.STOP_WAYPOINT
                ? Maneuver.Action.STOPOVER : Maneuver.Action.JUNCTION;
        return new Maneuver(here, action, turn, Maneuver.iconFor(turn, delta), fromStart, toNext, time);
    }

    public RoutePlan getRoutePlan() {
        return plan;
    }

    public List<RouteWaypoint> getRouteWaypoints() {
        return new ArrayList<>(waypoints);
    }

    public List<GeoCoordinate> getWaypoints() {
        List<GeoCoordinate> list = new ArrayList<>();
        for (RouteWaypoint w : waypoints) {
            list.add(w.getOriginalPosition());
        }
        return list;
    }

    public GeoCoordinate getStart() {
        return waypoints.get(0).getOriginalPosition();
    }

    public GeoCoordinate getDestination() {
        return waypoints.get(waypoints.size() - 1).getOriginalPosition();
    }

    public List<GeoCoordinate> getRouteGeometry() {
        return getWaypoints();
    }

    public GeoBoundingBox getBoundingBox() {
        return new GeoPolyline(getRouteGeometry()).getBoundingBox();
    }

    /** Length in metres. */
    public int getLength() {
        return getLength(WHOLE_ROUTE);
    }

    /** Length in metres of leg subleg, or of the whole route for WHOLE_ROUTE. */
    public int getLength(int subleg) {
        if (subleg != WHOLE_ROUTE) {
            return legLengths[subleg];
        }
        int sum = 0;
        for (int l : legLengths) {
            sum += l;
        }
        return sum;
    }

    /** Travel time of leg subleg, or of the whole route for WHOLE_ROUTE. */
    public RouteTta getTtaExcludingTraffic(int subleg) {
        if (subleg != WHOLE_ROUTE) {
            return new RouteTta(legDurations[subleg]);
        }
        int sum = 0;
        for (int d : legDurations) {
            sum += d;
        }
        return new RouteTta(sum);
    }

    public RouteElements getRouteElements() {
        return new RouteElements(elements);
    }

    public List<Maneuver> getManeuvers() {
        return new ArrayList<>(maneuvers);
    }

    /** The stand-in knows no routing zones. */
    public List<RoutingZone> getRoutingZones() {
        return new ArrayList<>();
    }

    /**
     * The bytes are written on the caller's thread before this returns, and only the callback is
     * posted to the main looper, where the SDK works in the background. The bytes are this stub's
     * own layout and are read back only by deserializeAsync.
     */
    public static void serializeAsync(final Route route, final SerializationCallback callback) {
        byte[] data;
        SerializerError error;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            RouteOptions options = route.plan.getRouteOptions();
            out.writeInt(FORMAT);
            out.writeUTF(options.getTransportMode().name());
            out.writeInt(options.getRouteCount());
            out.writeInt(options.getStartDirection());
            out.writeUTF(options.getTruckRestrictionsMode().name());
            out.writeUTF(options.getRouteType().name());
            out.writeBoolean(options.areHighwaysAllowed());
            out.writeBoolean(options.areTollRoadsAllowed());
            out.writeBoolean(options.areFerriesAllowed());
            out.writeBoolean(options.areTunnelsAllowed());
            out.writeBoolean(options.areDirtRoadsAllowed());
            out.writeBoolean(options.areCarShuttleTrainsAllowed());
            out.writeFloat(options.getTruckHeight());
            out.writeFloat(options.getTruckWidth());
            out.writeFloat(options.getTruckLength());
            out.writeFloat(options.getTruckLimitedWeight());
            out.writeFloat(options.getTruckWeightPerAxle());
            out.writeInt(options.getTruckTrailersCount());
            out.writeInt(route.waypoints.size());
            for (RouteWaypoint w : route.waypoints) {
                GeoCoordinate c = w.getOriginalPosition();
                out.writeDouble(c.getLatitude());
                out.writeDouble(c.getLongitude());
                out.writeDouble(c.getAltitude());
                out.writeUTF(w.getWaypointType().name());
            }
            out.flush();
            data = bytes.toByteArray();
            error = SerializerError.NONE;
        } catch (IOException | RuntimeException e) {
            data = null;
            error = SerializerError.INVALID_DATA;
        }
        final SerializationResult result = new SerializationResult(data, error);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSerializationComplete(result);
            }
        });
    }

    public static void deserializeAsync(byte[] data, final DeserializationCallback callback) {
        Route route;
        SerializerError error;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int format = in.readInt();
            if (format != 1 && format != FORMAT) {
                throw new IOException("unknown format");
            }
            RouteOptions options = new RouteOptions();
            options.setTransportMode(RouteOptions.TransportMode.valueOf(in.readUTF()));
            options.setRouteCount(in.readInt());
            options.setStartDirection(in.readInt());
            options.setTruckRestrictionsMode(RouteOptions.TruckRestrictionsMode.valueOf(in.readUTF()));
            // Format 1 data stop after the truck mode, so route type, avoidances and truck
            // dimensions keep the defaults of a new RouteOptions.
            if (format >= 2) {
                options.setRouteType(RouteOptions.Type.valueOf(in.readUTF()));
                options.setHighwaysAllowed(in.readBoolean());
                options.setTollRoadsAllowed(in.readBoolean());
                options.setFerriesAllowed(in.readBoolean());
                options.setTunnelsAllowed(in.readBoolean());
                options.setDirtRoadsAllowed(in.readBoolean());
                options.setCarShuttleTrainsAllowed(in.readBoolean());
                options.setTruckHeight(in.readFloat());
                options.setTruckWidth(in.readFloat());
                options.setTruckLength(in.readFloat());
                options.setTruckLimitedWeight(in.readFloat());
                options.setTruckWeightPerAxle(in.readFloat());
                options.setTruckTrailersCount(in.readInt());
            }
            RoutePlan plan = new RoutePlan();
            plan.setRouteOptions(options);
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                RouteWaypoint w = new RouteWaypoint(new GeoCoordinate(in.readDouble(), in.readDouble(), in.readDouble()));
                w.setWaypointType(RouteWaypoint.Type.valueOf(in.readUTF()));
                plan.addWaypoint(w);
            }
            if (count < 2) {
                throw new IOException("too few waypoints");
            }
            // The route is rebuilt from its waypoints, so maneuver times start from the moment of
            // deserializing, not from the original calculation.
            route = new Route(plan);
            error = SerializerError.NONE;
        } catch (IOException | RuntimeException e) {
            route = null;
            error = SerializerError.INVALID_DATA;
        }
        final DeserializationResult result = new DeserializationResult(route, error);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onDeserializationComplete(result);
            }
        });
    }
}
