/*
 * Maps a routing SDK maneuver to an androidx car navigation maneuver type by checking its action
 * first and its icon second. A roundabout, end or stopover action decides the type whatever icon
 * the maneuver carries.
 */
package maneuvers;

import com.here.android.mpa.routing.Maneuver;

/**
 * Turns a route maneuver into the maneuver type the car screen shows.
 */
public final class ManeuverConverter {

    private ManeuverConverter() {
    }

    /**
     * Roundabouts become an entry without exit number, because the exit is not known here; every
     * other maneuver follows its icon. Unknown icons give TYPE_UNKNOWN.
     */
    public static int convert(Maneuver maneuver) {
        // Every roundabout gives the counter-clockwise entry type. The driving side is not
        // checked.
        if (maneuver.getAction() == Maneuver.Action.ROUNDABOUT) {
            return androidx.car.app.navigation.model.Maneuver.TYPE_ROUNDABOUT_ENTER_CCW;
        }
        // Intermediate stopovers also show as a destination.
        if (maneuver.getAction() == Maneuver.Action.END || maneuver.getAction() == Maneuver.Action.STOPOVER) {
            return androidx.car.app.navigation.model.Maneuver.TYPE_DESTINATION;
        }
        // A null icon throws here, because a switch on an enum calls ordinal() on it.
        switch (maneuver.getIcon()) {
            case START:
                return androidx.car.app.navigation.model.Maneuver.TYPE_DEPART;
            case GO_STRAIGHT:
                return androidx.car.app.navigation.model.Maneuver.TYPE_STRAIGHT;
            case KEEP_RIGHT:
                return androidx.car.app.navigation.model.Maneuver.TYPE_KEEP_RIGHT;
            case KEEP_LEFT:
                return androidx.car.app.navigation.model.Maneuver.TYPE_KEEP_LEFT;
            case LIGHT_RIGHT:
                return androidx.car.app.navigation.model.Maneuver.TYPE_TURN_SLIGHT_RIGHT;
            case LIGHT_LEFT:
                return androidx.car.app.navigation.model.Maneuver.TYPE_TURN_SLIGHT_LEFT;
            // QUITE maps to normal turns, LIGHT to slight turns and HEAVY to sharp turns, on both
            // sides.
            case QUITE_RIGHT:
                return androidx.car.app.navigation.model.Maneuver.TYPE_TURN_NORMAL_RIGHT;
            case QUITE_LEFT:
                return androidx.car.app.navigation.model.Maneuver.TYPE_TURN_NORMAL_LEFT;
            case HEAVY_RIGHT:
                return androidx.car.app.navigation.model.Maneuver.TYPE_TURN_SHARP_RIGHT;
            case HEAVY_LEFT:
                return androidx.car.app.navigation.model.Maneuver.TYPE_TURN_SHARP_LEFT;
            case UTURN_RIGHT:
                return androidx.car.app.navigation.model.Maneuver.TYPE_U_TURN_RIGHT;
            case UTURN_LEFT:
                return androidx.car.app.navigation.model.Maneuver.TYPE_U_TURN_LEFT;
            case END:
                return androidx.car.app.navigation.model.Maneuver.TYPE_DESTINATION;
            default:
                return androidx.car.app.navigation.model.Maneuver.TYPE_UNKNOWN;
        }
    }
}
