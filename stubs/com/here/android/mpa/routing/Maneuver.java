// Stand-in for the HERE SDK's Maneuver (not served): a route instruction at a waypoint: action, turn and icon from the change of
// heading there, distances along the route, and the time it is reached.
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Maneuver {
    public enum Action {
        NO_ACTION, JUNCTION, ROUNDABOUT, STOPOVER, END
    }

    public enum Turn {
        NO_TURN, KEEP_MIDDLE, KEEP_RIGHT, LIGHT_RIGHT, QUITE_RIGHT, HEAVY_RIGHT, KEEP_LEFT, LIGHT_LEFT, QUITE_LEFT, HEAVY_LEFT, RETURN
    }

    public enum Icon {
        START, GO_STRAIGHT, KEEP_RIGHT, LIGHT_RIGHT, QUITE_RIGHT, HEAVY_RIGHT, KEEP_LEFT, LIGHT_LEFT, QUITE_LEFT, HEAVY_LEFT,
        UTURN_RIGHT, UTURN_LEFT, END
    }

    private final GeoCoordinate coordinate;
    private final Action action;
    private final Turn turn;
    private final Icon icon;
    private final int distanceFromStart;
    private final int distanceToNextManeuver;
    private final Date startTime;

    Maneuver(GeoCoordinate coordinate, Action action, Turn turn, Icon icon, int distanceFromStart, int distanceToNextManeuver,
             Date startTime) {
        this.coordinate = coordinate;
        this.action = action;
        this.turn = turn;
        this.icon = icon;
        this.distanceFromStart = distanceFromStart;
        this.distanceToNextManeuver = distanceToNextManeuver;
        this.startTime = startTime;
    }

    /** The turn for a change of heading of delta degrees (-180..180, positive to the right). */
    static Turn turnFor(double delta) {
        double a = Math.abs(delta);
        boolean right = delta > 0;
        if (a < 10) return Turn.NO_TURN;
        if (a < 30) return right ? Turn.KEEP_RIGHT : Turn.KEEP_LEFT;
        if (a < 60) return right ? Turn.LIGHT_RIGHT : Turn.LIGHT_LEFT;
        if (a < 120) return right ? Turn.QUITE_RIGHT : Turn.QUITE_LEFT;
        if (a < 170) return right ? Turn.HEAVY_RIGHT : Turn.HEAVY_LEFT;
        return Turn.RETURN;
    }

    static Icon iconFor(Turn turn, double delta) {
        switch (turn) {
            case NO_TURN:
            case KEEP_MIDDLE:
                return Icon.GO_STRAIGHT;
            case RETURN:
                return delta > 0 ? Icon.UTURN_RIGHT : Icon.UTURN_LEFT;
            default:
                return Icon.valueOf(turn.name());
        }
    }

    public GeoCoordinate getCoordinate() { return new GeoCoordinate(coordinate); }
    public Action getAction() { return action; }
    public Turn getTurn() { return turn; }
    public Icon getIcon() { return icon; }
    /** Metres from the start of the route. */
    public int getDistanceFromStart() { return distanceFromStart; }
    /** Metres from this maneuver to the next one (0 for the last). */
    public int getDistanceToNextManeuver() { return distanceToNextManeuver; }
    /** When the maneuver is reached if the route is started when it was calculated. */
    public Date getStartTime() { return startTime; }

    /** The stand-in has no road names. */
    public List<String> getRoadNames() {
        return new ArrayList<>();
    }
}
