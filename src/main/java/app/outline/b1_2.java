package app.outline;

import android.content.Context;

import app.routing.AppUtils;

import de.calrenix.poibase.settings.values.petrol.SpritSort;
import de.calrenix.poibase.settings.values.routing.RouteProfile;

/**
 * Shared helpers the app's shrunk build had merged into one class (which it placed in a library
 * package, androidx.appcompat.widget): app-state getters, the "needs registration" dialog, the
 * name of a camping filter level, and string joins. The callers know it by this name.
 */
public final class b1_2 {

    private b1_2() {
    }

    /** The fuel type that petrol stations are sorted by (SpritSort: 0 none, 1 diesel, 2 E5, 3 E10). */
    public static int d() {
        return SpritSort.getInstance().getValue();
    }

    /** The routing profile (RouteProfile: 0 car, 1 pedestrian, 2 bicycle, 3 truck, 4 camper). */
    public static int o() {
        return RouteProfile.getInstance().getValue();
    }

    /** Shows the dialog that a feature needs a registration, with the message of resId. */
    public static void m(int resId, Context context) {
        AppUtils.showProDialog(context, context.getString(resId));
    }

    /**
     * The name of a camping filter level (codes 1..4, as FilterCategory.values(4) gives them); the
     * level's filter selections are stored in a file of this name plus ".db". Code 0 (no level)
     * throws like a name taken of null.
     */
    public static String r(int level) {
        if (level == 0) {
            throw new NullPointerException("no filter level");
        }
        return "filterlevel" + level;
    }

    /** a + separator + b. */
    public static String g(String a, String separator, String b) {
        return a + separator + b;
    }

    /** Appends a value and a suffix to sb and returns the text. */
    public static String h(StringBuilder sb, int value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    /** Appends two texts to sb and returns the text. */
    public static String i(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    /** A builder holding prefix + value + suffix. */
    public static StringBuilder j(String prefix, int value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }
}
