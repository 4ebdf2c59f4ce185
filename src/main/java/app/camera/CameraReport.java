/*
 * Turns a report's speed limit and bit flags into a drawable icon or a two-line description.
 * getIcon builds a resource name from a type prefix, a limit or mode part and fixed suffixes, then
 * looks that name up in the app package. describe builds a header line and a camera-type line from
 * string resources. A speedLimit of -1 means there is no limit, and both methods then fall back to
 * the variable or traffic flags.
 */
package app.camera;

import android.graphics.drawable.Drawable;


import app.routing.AppUtils;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

import java.io.Serializable;

import static bits.BitUtils.hasFlag;

/***********************************
 * A speed camera report: speed limit and type flags.
 */
public final class CameraReport implements Serializable {

    /**
     * flags holds the bits tested with hasFlag, and speedLimit is -1 when the report has no limit.
     */
    public final int flags, speedLimit;

    public CameraReport(final int speed, final int flags) {
        this.speedLimit = speed;
        this.flags = flags;
    }

    public final Drawable getIcon() {

        String name = "report";

        // Only one type prefix is used, checked in the order mobile 128, stationary 64, section 1,
        // so flags 128|64 give "report_mobile".
        if (hasFlag(flags, 128))
            name = "report_mobile";
        else if (hasFlag(flags, 64))
            name = "report_stationary";
        else if (hasFlag(flags, 1)) name = "report_section";

        // Example: flags 64|2 with speedLimit 80 give "report_stationary_80_redlight", and with
        // speedLimit -1 plus flag 32 they give "report_stationary_var_redlight".
        if (speedLimit != -1) name = new StringBuilder(name).append("_").append(Integer.toString(speedLimit)).toString();
        else if (hasFlag(flags, 32))
            name = name + "_var";
        else if (hasFlag(flags, 1024)) name = name + "_traffic";

        // The suffixes always follow in this fixed order, so a drawable must be named with them in
        // the same order to be found.
        if (hasFlag(flags, 2)) name = name + "_redlight"; // traffic light
        if (hasFlag(flags, 256)) name = name + "_exit";
        if (hasFlag(flags, 4)) name = name + "_distance";

        if (hasFlag(flags, 8))
            name = name + "_police";
        if (hasFlag(flags, 512))
            name = name + "_other";
        if (hasFlag(flags, 16))
            name = name + "_truck";
        if (hasFlag(flags, 2048))
            name = name + "_temporary";

        final PoibaseApp app = PoibaseApp.getInstance();
        // getIdentifier returns 0 when no drawable has the built name, and getDrawable then throws
        // Resources.NotFoundException.
        final int oid = app.getResources().getIdentifier(name,
                "drawable", app.getPackageName());
        return app.getResources().getDrawable(oid);
    }

    /**
     * Builds the description text of this report for the given country.
     */
    public final String describe(final String country) {
        String head;
        // Unit shown after the limit: mph in the UK and the US, nothing for "unknown", kmh
        // otherwise. isUkOrUsCountry dereferences country, so null is not accepted.
        String sub = AppUtils.isUkOrUsCountry(country) ? "mph" :
                country.equals("unknown") ? "" : "kmh";

        // The header starts with the traffic-light text and a space only when flag 2 is set.
        head = hasFlag(flags, 2) ?
                PoibaseApp.getInstance().getString(R.string.traffic_light_2) + " " : "";

        // Only the first matching case fills the first line, and every branch, including the plain
        // fallback, ends that line with a newline.
        if (speedLimit != -1)
            head = new StringBuilder(head).append(Integer.toString(speedLimit))
                    .append(" ").append(sub).append("\n").toString();
        else if (hasFlag(flags, 32))
            head = new StringBuilder(head).append(PoibaseApp.getInstance().getString(R.string.variable_cam)).append("\n").toString();
        else if (hasFlag(flags, 1024))
            head = new StringBuilder(head).append(PoibaseApp.getInstance().getString(R.string.traffic)).append("\n").toString();
        else if (hasFlag(flags, 256))
            head = new StringBuilder(head).append(PoibaseApp.getInstance().getString(R.string.end)).append("\n").toString();
        else if (hasFlag(flags, 4))
            head = new StringBuilder(head).append(PoibaseApp.getInstance().getString(R.string.distance)).append("\n").toString();
        else if (hasFlag(flags, 8))
            head = new StringBuilder(head).append(PoibaseApp.getInstance().getString(R.string.police_control)).append("\n").toString();
        else if (hasFlag(flags, 512))
            head = new StringBuilder(head).append(PoibaseApp.getInstance().getString(R.string.unknown)).append("\n").toString();
        else if (hasFlag(flags, 16))
            head = new StringBuilder(head).append(PoibaseApp.getInstance().getString(R.string.truck)).append("\n").toString();
        else if (hasFlag(flags, 2048))
            head = new StringBuilder(head).append(PoibaseApp.getInstance().getString(R.string.temporarySpeedcam)).append("\n").toString();
        else head = head + "\n";

        // The second line names the camera type with the same precedence as getIcon and stays
        // empty when none of 128, 64 or 1 is set.
        if (hasFlag(flags, 128))
            head = new StringBuilder(head).append(PoibaseApp.getInstance().getString(R.string.cam_mobiles)).toString();
        else if (hasFlag(flags, 64))
            head = new StringBuilder(head).append(PoibaseApp.getInstance().getString(R.string.cam_fixed)).toString();
        else if (hasFlag(flags, 1))
            head = new StringBuilder(head).append(PoibaseApp.getInstance().getString(R.string.section_control_2)).toString();

        // Example: limit 50 and flags 2|64, for a country that is neither UK, US nor "unknown",
        // give the traffic-light text, "50 kmh", a newline, then the fixed-camera text.
        return head;
    }
}
