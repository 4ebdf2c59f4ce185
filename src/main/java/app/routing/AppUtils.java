/*
 * Static helpers shared by the app's screens and services, many of them reached through the
 * application object from PoibaseApp.getInstance(), which must exist before they run.
 * updateRouteWaypoints rebuilds a waypoint list from RouteManager's current route and stored
 * destination, then either calculates the route directly or sends the list to the main activity
 * through startRouteCalculation. Build-variant and feature checks read integer resources and
 * settings flags on every call; they decide which dialogs, permissions and map schemes apply.
 * isNightTime computes the sun's elevation, and updateMapScheme uses it to choose a day or night
 * map scheme. Two static fields carry state between calls: countryCode, remembered by
 * isUkOrUsCountry, and loggingInitialized, which limits logEvent's flush of stored log records
 * into a file to its first enabled call.
 */
package app.routing;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import app.outline.b1_2;
import app.outline.j_2;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteWaypoint;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import android.widget.Toast;
import de.calrenix.poibase.auto.NavigationHelper;
import de.calrenix.poibase.campinginfo.CampingInfoFilters;
import de.calrenix.poibase.gui.BaseActivity;
import de.calrenix.poibase.gui.CockpitActivity;
import de.calrenix.poibase.gui.HelpActivity;
import de.calrenix.poibase.gui.LoginActivity;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.PoiwarnerService;
import androidx.core.content.ContextCompat;
import app.billing.PurchaseUtils;
import app.camera.CategoryCache;
import app.markers.SyncManager;
import app.poi.data.CampingPoi;
import app.poi.data.FavoriteStore;
import prefs.PreferencesHelper;
import logutil.BitUtils;
import logging.LogManager;
import logging.LogRecord;
import logging.LogStore;
import logging.LogSink;
import logconfig.LogConfig;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * Common utility functions used by various classes of the POIbase app.
 */

public final class AppUtils {
    /**
     * Log level given to LogManager.logLevel the first time logEvent runs with logging enabled.
     */
    private final static int LOG_VALUE = 2;
    public static final String TAG = "POIbase";
    /**
     * Atomic, so increments from several threads never lose an update; it starts at 1.
     */
    public static final AtomicInteger idCounter = new AtomicInteger(1);
    /**
     * Last code resolved by isUkOrUsCountry, reused when a caller passes "lastCountry". The
     * initial "unknown" matches none of the UK or US codes, so such a call made before any real
     * code returns false.
     */
    public static String countryCode = "unknown";
    /**
     * Guards the one-time logging setup in logEvent. It is set before that setup runs, so a setup
     * that fails part way is not retried while the process lives.
     */
    public static boolean loggingInitialized;

    static {
        Pattern.compile("/");
        loggingInitialized = false;
    }

    /**
     * Collect the mounted, non-primary storage volumes.
     * @param app The application.
     * @return A list of {uuid, path} pairs.
     */
    public static ArrayList getSecondaryVolumes(PoibaseApp app) throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        // "storage" is the Context.STORAGE_SERVICE name. getVolumeList, getState, isPrimary,
        // getPath and getUuid are looked up by reflection on the runtime classes. If any of them
        // is missing, the call throws NoSuchMethodException to the caller instead of returning a
        // partial list.
        StorageManager storageManager = (StorageManager) app.getSystemService("storage");
        Object[] volumes = (Object[]) storageManager.getClass().getMethod("getVolumeList").invoke(storageManager);
        ArrayList<String[]> list = new ArrayList<>();
        if (volumes != null) {
            for (Object volume : volumes) {
                String state = (String) volume.getClass().getMethod("getState").invoke(volume);
                if (state != null) {
                    Boolean primary = (Boolean) volume.getClass().getMethod("isPrimary").invoke(volume);
                    // A volume qualifies only if it reports primary as false and its state is
                    // exactly "mounted". A null primary flag, the primary storage and any volume
                    // in another state are skipped.
                    if (primary != null && !primary && state.equals("mounted")) {
                        String path = (String) volume.getClass().getMethod("getPath").invoke(volume);
                        String uuid = (String) volume.getClass().getMethod("getUuid").invoke(volume);
                        // Each entry is a two-element array {uuid, path}. Volumes missing either
                        // value are dropped, so both slots are non-null in every entry.
                        if (uuid != null && path != null) {
                            list.add(new String[]{uuid, path});
                        }
                    }
                }
            }
        }
        // Returns an empty list, not null, when no volume qualifies.
        return list;
    }

    /**
     * Rebuilds the waypoint list after a point (latDest, lngDest) was picked, then recalculates
     * the route. setting chooses the edit: the "set as start" label makes the point the first
     * waypoint, and any other label adds it as the new end point. latStart and lngStart serve as
     * the start only when the list would otherwise be empty.
     */
    public static void updateRouteWaypoints(String setting, Activity activity, Map map, double latStart, double lngStart, double latDest, double lngDest) {
        RouteManager2.refreshRoutePois(true);
        // Works on fresh RouteWaypoint copies of the current route's original positions, so
        // editing this list never touches the route object. Without a route, the list holds just
        // the stored destination, or nothing.
        ArrayList<RouteWaypoint> wayPoints = new ArrayList<>(3);
        if (RouteManager.getCurrentRoute() != null) {
            for (final RouteWaypoint waypoint : RouteManager.getCurrentRoute().getRouteWaypoints()) {
                wayPoints.add(new RouteWaypoint(new GeoCoordinate(waypoint.getOriginalPosition()
                        .getLatitude(),
                        waypoint.getOriginalPosition()
                                .getLongitude())));
            }
        } else {
            if (RouteManager.destination != null) {
                wayPoints = new ArrayList<>(2);
                wayPoints.add(new RouteWaypoint(new GeoCoordinate(
                        RouteManager.destination)));
            }
        }
        boolean update = false;
        boolean found = false;
        // Old waypoint markers or navigation overlays are removed before the edit, whichever
        // branch follows.
        if (activity instanceof POIbaseMainActivity) {
            ((POIbaseMainActivity)activity).removeWaypointMarker();
        } else if (activity instanceof CockpitActivity) {
            ((CockpitActivity)activity).clearNavigationObjects();
        }
        Route currentRoute = RouteManager.getCurrentRoute();
        // The comparison is against the localized label, so a caller must pass that exact resource
        // string. Any other text takes the add-destination path.
        if (setting
                .compareTo(activity.getString(R.string.str_poilistadapter_calculateroute_setAsStart)) == 0) {

            // RouteManager.destination is overwritten with the chosen point whenever this label is
            // used, even when no route exists and nothing is recalculated.
            RouteManager.destination = new GeoCoordinate(latDest, lngDest);

            // Without a current route this branch leaves update false, so at the end only the
            // markers are refreshed.
            if (currentRoute != null) {
                GeoCoordinate previousDest = wayPoints.get(currentRoute.getWaypoints()
                        .size() - 1).getOriginalPosition();
                found = false;
                RouteWaypoint remove = null;
                // A waypoint within 10 metres of the chosen point counts as the same place. If one
                // exists it is moved to the front; otherwise the old start is replaced. Example:
                // [A, B, C] with the point P near B gives [P, A, C]; with no match it gives [P, B,
                // C].
                for (RouteWaypoint waypoint : wayPoints) {
                    if (waypoint.getOriginalPosition()
                            .distanceTo(new GeoCoordinate(latDest,
                                    lngDest)) < 10.0) {
                        found = true;
                        remove = waypoint;
                        break;
                    }
                }
                if (found) {
                    wayPoints.remove(remove);
                } else {
                    // remove(0) expects a non-empty list. With a current route, the list holds
                    // that route's waypoints.
                    wayPoints.remove(0);
                }
                wayPoints.add(0, new RouteWaypoint(new GeoCoordinate(
                        latDest, lngDest)));

                update = true;

            }
        } else {
            RouteWaypoint remove = null;
            // Looks for a waypoint within 10 metres of the new point. If that waypoint is also the
            // stored destination, the destination is cleared so the code below derives it again.
            for (RouteWaypoint waypoint : wayPoints) {
                if (waypoint.getOriginalPosition()
                        .distanceTo(new GeoCoordinate(latDest,
                                lngDest)) < 10.0) {
                    found = true;
                    remove = waypoint;
                    if (RouteManager.destination != null  && waypoint.getOriginalPosition().distanceTo(RouteManager.destination) < 10.0) {
                        RouteManager.destination = null;
                    }
                    break;
                }
            }
            if (found) {
                wayPoints.remove(remove);
            }

            // A stored destination becomes the start used below if the list ends up empty. Without
            // one, the first remaining waypoint becomes the destination.
            if (RouteManager.destination != null) {
                lngStart = RouteManager.destination.getLongitude();
                latStart = RouteManager.destination.getLatitude();
            } else {
                if (wayPoints.size() > 0) {
                    // Set the destination as the waypoint
                    RouteManager.destination  = new GeoCoordinate(wayPoints.get(0).getOriginalPosition());
                }
            }
            // A new point (not found) replaces the current last waypoint, so [S, D] becomes [S,
            // X]. A found point was already removed above and is appended again at the end, so [S,
            // W, D] with X near W becomes [S, D, X]. An empty list first gets a start waypoint,
            // which also becomes the destination.
            if (!found && wayPoints.size() >= 2) {
                wayPoints.remove(wayPoints.get(wayPoints.size() - 1));
            } else if (wayPoints.size() == 0) {
                wayPoints.add(new RouteWaypoint(new GeoCoordinate(latStart, lngStart)));
                RouteManager.destination  = new GeoCoordinate(wayPoints.get(0).getOriginalPosition());
            }

            wayPoints.add(new RouteWaypoint(new GeoCoordinate(latDest,
                    lngDest)));
            // Every add-destination edit ends in a recalculation, unlike the set-as-start path.
            update = true;
        }
        // The old route drawing is cleared before recalculating. The main activity calculates
        // directly; any other activity hands the list to the main activity through
        // startRouteCalculation. Rerouting mode is YES only in variant eight builds.
        if (update) {
            RouteManager.setPoiUpdatesEnabled(true);
            RouteOverlay.clearRoutes(activity);

            if (!(activity instanceof POIbaseMainActivity)) {
                startRouteCalculation(activity, wayPoints, !AppUtils.isVariantEight() ? RouteManager.RerouteMode.NO : RouteManager.RerouteMode.YES);
            } else {
                RouteManager.calculateRoute(activity, wayPoints, 65535, !AppUtils.isVariantEight() ? RouteManager.RerouteMode.NO : RouteManager.RerouteMode.YES, false, null);
            }
        } else {
            // Reached only from the set-as-start branch when no route exists; the new point is
            // shown as markers without a route.
            RouteManager.updateRouteMarkers(map, activity);
        }
    }

    /**
     * Start the route calculation in the main activity.
     * @param activity The calling activity.
     * @param list The route waypoints.
     * @param mode The calculation mode passed to the main activity.
     */
    public static void startRouteCalculation(Activity activity, ArrayList list, RouteManager.RerouteMode mode) {
        // The waypoints are converted to LatLng values so the list can travel in an Intent bundle.
        // The list must hold RouteWaypoint objects; otherwise the loop's element cast throws
        // ClassCastException.
        ArrayList<LatLng> latLngs = new ArrayList<>(list.size());
        for (RouteWaypoint waypoint : (ArrayList<RouteWaypoint>) list) {
            latLngs.add(new LatLng(waypoint.getOriginalPosition().getLatitude(),
                    waypoint.getOriginalPosition().getLongitude()));
        }
        // The extra keys form the contract with the main activity, which must read the same names:
        // "showApp", "startPetrolRouteCalc", "petrolCalculationMode", and "routeWaypoints" inside
        // "bundle". The mode travels as a Serializable extra, which every Java enum is.
        Intent intent = new Intent(activity, POIbaseMainActivity.class);
        intent.putExtra("showApp", true);
        intent.putExtra("startPetrolRouteCalc", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("routeWaypoints", latLngs);
        intent.putExtra("petrolCalculationMode", mode);
        intent.putExtra("bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * Displays a dialog with pro purchase options.
     * @param context The context of the activity that the dialog should be shown on.
     * @param message A custom message to display in the dialog.
     * @return The dialog.
     */
    public static AlertDialog showProDialog(Context context, String message) {
        // Offline builds ignore message and show the expired-product text, with toReplaceApp as
        // the yes label. All other builds show message with ProUpgradeListener.
        if (AppUtils.isOfflineVersion()) {
            ConfirmDialog dialog;
            String replaceAppString = PoibaseApp.getInstance().getString(R.string.proPlusProductExpired);
            String webLoginText = PoibaseApp.getInstance().getString(R.string.toReplaceApp);
            // A null context falls back to the application object, so the dialog can be raised
            // without an activity.
            if (context == null) {
                context = PoibaseApp.getInstance();
            }
            dialog = new ConfirmDialog(context, replaceAppString, 1);
            dialog.yesText = webLoginText;
            dialog.listener = new RadioMapApiBase(context);
            return dialog.show();
        } else {
            ConfirmDialog dialog;
            // In camping builds, message is rebuilt around the to_products resource, and the
            // caller's context is kept when one is given. All other builds use the application
            // object, whatever context was passed.
            if (AppUtils.isCampingVersion()) {
                message =
                        j_2.d(R.string.to_products, j_2.l(message, " "));
                if (context == null) {
                    context = PoibaseApp.getInstance();
                }
            } else {
                context = PoibaseApp.getInstance();
            }
            dialog = new ConfirmDialog(context, message, 2);
            // The checkbox is offered only outside camping builds.
            if (!AppUtils.isCampingVersion()) {
                dialog.showCheckbox = true;
            }
            dialog.listener = new ProUpgradeListener(context);
            return dialog.show();
        }
    }

    /**
     * Display an information dialog on the main thread.
     * @param msg The message to display in the dialog.
     */
    public static void showInfoDialogOnMain(final String msg) {
        // Returns at once; the dialog appears once the main looper runs the posted task, so
        // background threads can use this.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showInfoDialog(msg);
            }
        });
    }

    /**
     * Run code on the main thread.
     * @param runnable The code to run on the main thread.
     */
    public static void runOnMainThread(Runnable runnable) {
        // Always posts, even when already on the main thread, so the runnable runs after the
        // current message instead of inline. A new Handler per call is enough because it only
        // binds to the main looper.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Display an information dialog.
     * @param msg The message to display in the dialog.
     * @return The displayed dialog.
     */
    public static ConfirmDialog showInfoDialog(String msg) {
        // Built on the application object, so no activity reference is needed. Dialog creation
        // touches views, so call this on the main thread or go through showInfoDialogOnMain.
        ConfirmDialog dialog = new ConfirmDialog(PoibaseApp.getInstance(), msg, 1);
        dialog.yesText = "OK";
        dialog.show();
        return dialog;
    }


    /**
     * Convert a string to null, if it is null or 'null'.
     * @param str Input string.
     * @return The string, if it is not null or 'null'. Otherwise null.
     */
    public static String nullIfNullString(String str) {
        // The check ignores case, so "NULL" and "Null" also become null; an empty string is
        // returned unchanged.
        if (str == null || str.compareToIgnoreCase("null") == 0) {
            str = null;
        }
        return str;
    }

    /**
     * Return the time of a Date object or a provided default.
     * @param d The date object.
     * @param defaultValue The default to fall back to.
     * @return The time of the Date object or the default.
     */
    public static Long timeOrDefault(Date d, long defaultValue) {
        // A null date yields defaultValue, e.g. timeOrDefault(null, 0L) gives 0. The result is
        // boxed, so callers unboxing it get the same number.
        Long time = defaultValue;
        try {
            if (d != null) {
                time = d.getTime();
            }
        } catch (Exception e) {
        }
        return time;
    }

    /**
     * Return the POIbase product version and the customer user ID
     * @return The version code / customer ID string
     */
    public static String buildSupportInfo(Context context) {
        String versionString = "";
        String userId = "";

        try {
            // Produces "<app name> Version <versionName>-<versionCode>". A failed package lookup
            // is printed and leaves versionString empty.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionString = context.getString(R.string.app_name) + " Version " +
                    pInfo.versionName + "-" + pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set user id to settings value
        SharedPreferences sharedPref = PreferencesHelper.getPreferences(context);
        // The "" default keeps userId non-null when the preference is missing, so a missing email
        // shows as "-" below.
        userId = sharedPref.getString("key_settings_email", ""); // avoid null

        String supportInfo =
                j_2.l(versionString, "\n").append(context.getString(R.string.user_id)).append(": ").toString();

        if (userId != null && userId.length() > 0) {
            supportInfo =
                    j_2.j(supportInfo, userId);
        } else {
            supportInfo =
                    j_2.j(supportInfo, "-");
        }

        // selectCheapestSource is called twice, once to test and once to print. When it returns
        // null, the fixed marker " (XY118)" is appended instead.
        if (PurchaseUtils.selectCheapestSource() != null) {
            supportInfo =
                    j_2.l(supportInfo, " (").append(PurchaseUtils.selectCheapestSource()).append(")").toString();
        } else {
            supportInfo =
                    j_2.j(supportInfo, " (XY118)");
        }
        return supportInfo;
    }

    /**
     * Go to the home screen.
     * @param context The context to use for navigation.
     */
    public static void goToHome(Context context) {
        // Starts the launcher's home activity, which only sends this app to the background.
        // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Format a file size.
     * @param size The file size in bytes.
     * @return The formatted file size as a string.
     */
    public static String formatFileSize(long size) {
        // Sizes below 1000 are printed in bytes, including zero and negative values. The units are
        // decimal (powers of 1000), not 1024.
        if (size < 1000) return Long.toString(size) + " B";
        // exp counts the whole powers of 1000 in size and picks the prefix letter. 1500 gives exp
        // 1, "k" and 1.5; 2500000 gives exp 2, "M" and 2.5.
        int exp = (int) (Math.log(size) / Math.log(1000));
        String pre = "kMGTPE".charAt(exp - 1) + "";
        // Locale.GERMANY gives a decimal comma whatever the device locale, e.g. "1,5 kB" and "2,5
        // MB".
        return String.format(Locale.GERMANY, "%.1f %sB", size / Math.pow(1000, exp), pre);
    }

    /**
     * Check if the provided date is in the future.
     * @param strDate The date string.
     * @param sdf The formatting rules for parsing the date string.
     * @return If the date is in the future.
     */
    public static boolean isDateInFuture(String strDate, final SimpleDateFormat sdf) {
        // The date must be strictly after now; a date equal to the current millisecond is not in
        // the future. An unparsable string is printed and also gives false.
        boolean result = false;
        Date parsedDate;
        try {
            parsedDate = sdf.parse(strDate);
            Date today = new Date();
            if (today.before(parsedDate)) {
                result = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Check if the provided weekday lies within a range of weekdays.
     * @param day The weekday to check.
     * @param nDayAktuell The first day of the range, or -1 for today.
     * @param toggleday The last day of the range (ignored if nDayAktuell is -1).
     * @return If the provided weekday lies within the range.
     */
    public static boolean isDayOfWeekMatch(String day, int nDayAktuell, int toggleday) {
        // Names are compared without case against the localized weekday resources and mapped to
        // Calendar constants, Sunday 1 to Saturday 7. An unknown name leaves -1.
        int giDay = -1;
        // Convert weekday string to integer
        if (day.compareToIgnoreCase(PoibaseApp.getInstance().getString(R.string.monday)) ==
                0) {
            giDay = Calendar.MONDAY;
        } else if (day.compareToIgnoreCase(
                PoibaseApp.getInstance().getString(R.string.tuesday)) ==
                0) {
            giDay = Calendar.TUESDAY;
        } else if (day.compareToIgnoreCase(
                PoibaseApp.getInstance().getString(R.string.wednesday)) ==
                0) {
            giDay = Calendar.WEDNESDAY;
        } else if (day.compareToIgnoreCase(
                PoibaseApp.getInstance().getString(R.string.thursday)) ==
                0) {
            giDay = Calendar.THURSDAY;
        } else if (day.compareToIgnoreCase(
                PoibaseApp.getInstance().getString(R.string.friday)) ==
                0) {
            giDay = Calendar.FRIDAY;
        } else if (day.compareToIgnoreCase(
                PoibaseApp.getInstance().getString(R.string.saturday)) ==
                0) {
            giDay = Calendar.SATURDAY;
        } else if (day.compareToIgnoreCase(
                PoibaseApp.getInstance().getString(R.string.sunday)) ==
                0) {
            giDay = Calendar.SUNDAY;
        }
        boolean result = false;
        // -1 means "today only": both ends of the range become the current weekday from the
        // default calendar.
        if (nDayAktuell == -1) {
            nDayAktuell = Calendar.getInstance().get(
                    Calendar.DAY_OF_WEEK);
            toggleday = nDayAktuell;
        }
        // Equal ends test a single day.
        if (nDayAktuell == toggleday) {
            if (nDayAktuell == giDay) {
                result = true;
            }
        } else {
            // A normal range includes both ends: Monday (2) to Friday (6) contains Wednesday (4)
            // but not Sunday (1).
            if (nDayAktuell < toggleday) {
                if (giDay >= nDayAktuell && giDay <= toggleday) {
                    result = true;
                }
            } else {
                // A range that wraps past Saturday: Friday (6) to Monday (2) contains Saturday
                // (7), Sunday (1) and Monday (2), but not Wednesday (4).
                if (giDay >= nDayAktuell || giDay <= toggleday) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Check if a provided country code is either UK or US.
     * @param pCode The code to check, or "lastCountry" to reuse the previously checked code.
     * @return If the (resolved) code is UK or US.
     */
    public static boolean isUkOrUsCountry(String pCode) {
        // "lastCountry" reuses the previous code. Every call, matching or not, stores the resolved
        // code for the next such call.
        if (pCode.equals("lastCountry")) {
            pCode = countryCode;
        }
        countryCode = pCode;

        // Exact, case-sensitive matches on the two- and three-letter forms, so "gb" returns false.
        // A null code throws at the first equals call.
        return pCode.equals("GB") || pCode.equals("GBR") || pCode.equals("USA") ||
                pCode.equals("UK") || pCode.equals("US");
    }

    /**
     * Calculate if the given location is currently in night time.
     * @param lat The latitude of the location.
     * @param lng The longitude of the location.
     * @return If it is currently night time at the location.
     */
    public static boolean isNightTime(double lat, double lng) {
        boolean nightMode = false; // default to day mode

        // All calendar fields are read in GMT so the solar math works on universal time. lat and
        // lng are in degrees, with north and east positive.
        Date date = new Date();
        Calendar gregorianCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        gregorianCalendar.setTimeInMillis(date.getTime());
        // Calendar field constants: 11 is HOUR_OF_DAY, 12 MINUTE, 13 SECOND, 2 MONTH (zero-based),
        // 1 YEAR and 5 DAY_OF_MONTH. currentTime is in decimal hours: 14:30:36 gives 14.51.
        double hour = gregorianCalendar.get(11);
        double minute = gregorianCalendar.get(12);
        double currentTime = (gregorianCalendar.get(13) / 60.0 + minute) / 60.0 + hour;
        int theMonth = gregorianCalendar.get(2);
        // Integer division truncates toward zero, so monthOffset is -1 for January and February
        // and 0 for all other months. January gives (1 - 14) / 12 = -1; March gives (3 - 14) / 12
        // = 0. This moves the start of the year to March for the day count.
        long monthOffset = (theMonth + 1 - 14) / 12;
        // jul and the following expression form an integer day number for the calendar date.
        // Subtracting 0.5 moves it to midnight, and adding currentTime / 24 moves it to the
        // current instant.
        long jul = (gregorianCalendar.get(1) + 4800 + monthOffset) * 1461L / 4L;
        // Days since the J2000 epoch
        double julianDate = currentTime / 24.0 + ((gregorianCalendar.get(2) + 1 - 2 - monthOffset * 12L) * 367L / 12L + jul
                - (gregorianCalendar.get(1) + 4900 + monthOffset) / 100L * 3L / 4L + gregorianCalendar.get(5) - 32075L - 0.5) - 2451545.0;
        double omega = 2.1429 - 0.0010394594 * julianDate;
        // The angles from here on are in radians and grow linearly with julianDate; m feeds the
        // sine corrections of the longitude.
        double m = 0.0172019699 * julianDate + 6.24006;
        double meanLongitude = Math.sin(m) * 0.03341607 + (0.017202791698 * julianDate + 4.895063);
        // Ecliptic longitude of the sun
        double l = Math.sin(m * 2.0) * 0.00034894 + meanLongitude - 0.0001134 - Math.sin(omega) * 2.03e-05;
        // Obliquity of the ecliptic
        double o = Math.cos(omega) * 3.96e-05 + (0.4090928 - 6.214e-09 * julianDate);
        double sinL = Math.sin(l);
        // alpha is the sun's right ascension, kept within 0 to 2π by adding 2π when atan2 returns
        // a negative angle. delta below is the sun's declination.
        double alpha = Math.atan2(Math.cos(o) * sinL, Math.cos(l));
        if (alpha < 0.0) {
            alpha += 6.283185307179586;
        }
        double delta = Math.asin(Math.sin(o) * sinL);
        // Hour angle of the sun
        double trTheta0 = ((julianDate * 0.0657098283 + 6.6974243242 + currentTime) * 15.0 + lng) * 0.017453292519943295 - alpha;
        double latRad = lat * 0.017453292519943295;
        double cosLatRad = Math.cos(latRad);
        double sinLatRad = Math.sin(latRad);
        double cosTrTheta0 = Math.cos(trTheta0);
        // Calculate the zenith angle of the sun.
        double s = Math.acos(Math.sin(delta) * sinLatRad + Math.cos(delta) * (cosLatRad * cosTrTheta0));
        Math.atan2(-Math.sin(trTheta0), Math.tan(delta) * cosLatRad - sinLatRad * cosTrTheta0);
        // Night if the sun's elevation (with refraction) is at most 1.5 degrees.
        if (90.0 - (Math.sin(s) * 4.2587565907513806e-05 + s) / 0.017453292519943295 <= 1.5) {
            nightMode = true;
        }

        return nightMode;
    }

    /**
     * Check if the given string is a number.
     * @param str The string to check.
     * @return If the string is a number.
     */
    public static boolean isNumeric(String str) {
        // An optional leading minus, at least one digit, and an optional fraction with at least
        // one digit. "-12.5" matches; "+3", "1.", ".5", "1e3" and "" do not. A null string throws.
        return str.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Check if the phone is currently plugged into an AC or USB charger.
     * @param context The context of the calling activity.
     * @return If the phone is plugged into a charger, or true if the battery state is unknown.
     */
    public static boolean isPlugged(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver returns the sticky battery broadcast without registering
        // anything, so there is nothing to unregister.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        if (batteryStatus != null) {
            int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Only AC and USB count. Wireless charging and a missing extra (-1) count as not
            // plugged.
            return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
        }
        // No battery intent at all is treated as plugged.
        return true;
    }

    /**
     * Check if the screen is currently on.
     * @return If the screen is on.
     */
    public static boolean isScreenOn() {
        PowerManager pm =
                ((PowerManager)PoibaseApp.getInstance().getSystemService("power"));
        boolean deviceIsOn = pm.isInteractive();
        return deviceIsOn;
    }

    /**
     * Check if a Wifi connection is established.
     * @return If Wifi is connected.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager conMgr =
                (ConnectivityManager)PoibaseApp.getInstance().getSystemService("connectivity");
        // Only Wi-Fi counts. On API 23 and later, a device online only through mobile data reports
        // false.
        boolean retVal = true;
        if (Build.VERSION.SDK_INT >= 23) {
            retVal = false;
            // Required as of API 23 to check if connected over WIFI:
            Network[] networks = conMgr.getAllNetworks();
            // Every network is checked; the first connected Wi-Fi network ends the search with
            // true. An empty network array leaves false.
            for (Network network : networks) {
                NetworkInfo netInfo = conMgr.getNetworkInfo(network);
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (netInfo.isConnected()) { // Wi-Fi adapter is ON
                        retVal = true;
                        break;
                    }
                }
            }

        } else {
            // Before version 23 the Wifi network info can be queried directly:
            retVal = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        }
        return retVal;
    }

    /**
     * Check if the given time stamp is recent according to the current update interval.
     * @param timestamp The timestamp in ms.
     * @return If the timestamp is recent.
     */
    public static boolean isRecentTimestamp(Long timestamp) {
        // A mobileInterval above 24 is read as the allowed age in hours. A value of 24 or less
        // means "same UTC day" instead.
        if (AppSettings.mobileInterval > 24) {
            // Interval in hours: check the age of the timestamp
            long diff = (System.currentTimeMillis() / 1000 - (timestamp / 1000));
            // Integer division drops partial hours. With an interval of 48, a timestamp 48.9 hours
            // old gives 48 and is still recent; one 49.5 hours old gives 49 and is not. Future
            // timestamps give a negative age and count as recent.
            if ((diff / 3600) > AppSettings.mobileInterval) {
                return false;
            }
        } else {
            // Otherwise the timestamp must be from today (UTC)
            Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal1.setTime(new Date());
            cal2.setTime(new Date(timestamp));
            // Year and day of year are compared in UTC. 23:59 UTC yesterday and 00:01 UTC today
            // are two minutes apart, yet the earlier one is not recent.
            if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                    cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Log an event. On first use the logger is initialized and stored log entries are written to a file.
     * @param tag  The name of the activity the log is associated with.
     * @param message The message to log.
     */
    public static void logEvent(String tag, String message) {
        // Logging only happens when enabled in the settings
        if (!AppSettings.loggingEnabled.isFlagSet()) {
            // Checked on every call, so turning logging off stops new entries at once, even after
            // setup.
            return;
        }

        if (!loggingInitialized) {
            // Set before the setup, so the flush below runs at most once per process.
            loggingInitialized = true;
            // Init logging
            PoibaseApp app = PoibaseApp.getInstance();
            LogManager.init(app, new LogSink(app));
            LogManager.logLevel = LOG_VALUE;
            Context mContext = PoibaseApp.getInstance();
            if (LogManager.isInitialized()) {
                final String fileName = null;
                // fileName is always null here, so logFileName always comes from
                // BitUtils.uniqueName() plus ".txt", with characters outside the regex class
                // replaced by underscores. Every pass of the loop appends to this same file.
                final String logFileName = TextUtils.isEmpty(fileName)
                        ? BitUtils.uniqueName().concat(".txt").replaceAll("[^a-zA-Z0-9_\\\\-\\\\.]", "_")
                        : null;
                int logCount;
                if (!LogManager.isInitialized()) {
                    logCount = 0;
                } else {
                    LogStore store = (LogStore) LogManager.logList.dataSource;
                    store.open();
                    // The count is taken once. The loop below runs exactly that many passes, and
                    // each pass reads whatever readLogs returns at that moment.
                    logCount = BitUtils.countLogs(store.database);
                }
                // Move the stored log entries into the log file
                while (logCount != 0) {
                    ArrayList<LogRecord> logs = new ArrayList<>();
                    if (LogManager.isInitialized()) {
                        LogStore store = (LogStore) LogManager.logList.dataSource;
                        store.open();
                        try {
                            // A read failure, including running out of memory on a large batch, is
                            // printed and leaves logs null, so that pass writes and deletes
                            // nothing.
                            logs = BitUtils.readLogs(store.database);
                        } catch (OutOfMemoryError | Exception e) {
                            e.printStackTrace();
                            logs = null;
                        }
                    }
                    if ((logs != null) && !logs.isEmpty()) {
                        File logFile;
                        ArrayList<String> msgs = new ArrayList<>();
                        for (LogRecord log : logs) {
                            msgs.add(log.message);
                        }
                        int logMode = LogConfig.mode;
                        try {
                            // The file goes into "LogFiles" under the app's external files
                            // directory, which is created on first use.
                            String logPath = mContext.getExternalFilesDir(null).getAbsolutePath() + "/LogFiles";
                            if (TextUtils.isEmpty(logPath)) {
                                LogManager.error("ContentValues",
                                        "Error occurred while getting directory");
                                logFile = null;
                            } else {
                                final File dir = new File(logPath);
                                if (dir.exists() || dir.mkdirs()) {
                                    logFile = new File(dir, logFileName);
                                    // The FileWriter opens in append mode, so later passes add to
                                    // the file instead of replacing it. The buffer is four times
                                    // LogConfig.bufferSize.
                                    FileWriter fileWriter = new FileWriter(logFile, true);
                                    BufferedWriter buffered =
                                            new BufferedWriter(fileWriter,
                                                    (int) LogConfig.bufferSize * 4);
                                    try {
                                        for (String msg : msgs) {
                                            buffered.write(msg + "\n");
                                        }
                                        buffered.flush();
                                    } finally {
                                        buffered.close();
                                    }
                                } else {
                                    LogManager.error("ContentValues",
                                            "Error occurred while creating file.");
                                    logFile = null;
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while writing, including a null external files
                            // directory, is logged and leaves logFile null.
                            String errorMessage = e.getMessage();
                            if (6 >= LogManager.logLevel) {
                                Thread.currentThread().getStackTrace()[1].getMethodName();
                                Log.getStackTraceString(null);
                            }
                            LogManager.write(LogManager.format(6, "ContentValues",
                                    "EXCEPTION: " +
                                            Thread.currentThread().getStackTrace()[1].getMethodName() +
                                            ", " + errorMessage));
                            logFile = null;
                        }
                        // Records are deleted from the store only after their messages reached the
                        // file. A failed write keeps them stored for a later pass or a later
                        // process start.
                        if (logFile != null) {
                            LogManager.logList.deleteLogs(logs);
                            LogManager.info("HyperLog", "Log File has been created at " +
                                    logFile.getAbsolutePath());
                        }
                    }
                    logCount--;
                }
            }

            // Logged once after setup, whether or not any stored records existed.
            LogManager.info("CommonUtils", "Initialize Hyperlog");
        }

        // Log event
        LogManager.info(tag, message);

    }

    /**
     * Get the name of the next weekday.
     * @param day The current weekday.
     * @return The next weekday.
     */
    public static String getNextDay(String day) {
        // Returns the localized name of the following day, wrapping from Sunday to Monday; an
        // unrecognised name gives "". The output uses the resource spelling, not the caller's
        // case.
        String giWeekDay = "";
        if (day.compareToIgnoreCase(
                PoibaseApp.getInstance().getString(R.string.monday)) ==
                0) {
            giWeekDay = PoibaseApp.getInstance().getString(R.string.tuesday);
        } else if (day.compareToIgnoreCase(
                PoibaseApp.getInstance().getString(R.string.tuesday)) ==
                0) {
            giWeekDay = PoibaseApp.getInstance().getString(R.string.wednesday);
        } else if (day.compareToIgnoreCase(
                PoibaseApp.getInstance().getString(R.string.wednesday)) ==
                0) {
            giWeekDay = PoibaseApp.getInstance().getString(R.string.thursday);
        } else if (day.compareToIgnoreCase(
                PoibaseApp.getInstance().getString(R.string.thursday)) ==
                0) {
            giWeekDay = PoibaseApp.getInstance().getString(R.string.friday);
        } else if (day.compareToIgnoreCase(
                PoibaseApp.getInstance().getString(R.string.friday)) ==
                0) {
            giWeekDay = PoibaseApp.getInstance().getString(R.string.saturday);
        } else if (day.compareToIgnoreCase(
                PoibaseApp.getInstance().getString(R.string.saturday)) ==
                0) {
            giWeekDay = PoibaseApp.getInstance().getString(R.string.sunday);
        } else if (day.compareToIgnoreCase(
                PoibaseApp.getInstance().getString(R.string.sunday)) ==
                0) {
            giWeekDay = PoibaseApp.getInstance().getString(R.string.monday);
        }
        return giWeekDay;
    }
    /**
     * versionCode here is an integer resource fixed per build, not the package's version code.
     * Each variant helper in this class reads it again on every call.
     */
    public static boolean isVariantThreeOrSeven() {
        return PoibaseApp.getInstance().getResources().getInteger(R.integer.versionCode) == 3 ||
                PoibaseApp.getInstance().getResources().getInteger(R.integer.versionCode) == 7;
    }

    /**
     * Read a serialized object from the app's private files.
     * @param app The application.
     * @param filename The file name.
     * @return The object, or null on errors.
     */
    public static Object readObjectFromFile(PoibaseApp app, String filename) {

        // Returns null when the file is missing or unreadable, or when it names a class this build
        // lacks. A file holding a serialized null also gives null, so callers can't tell these
        // cases apart.
        ObjectInputStream objectIn = null;
        FileInputStream fileIn = null;
        Object object = null;
        try {

            fileIn = app.getApplicationContext().openFileInput(filename);
            objectIn = new ObjectInputStream(fileIn);
            object = objectIn.readObject();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();

        } finally {
            // Closing the ObjectInputStream also closes the FileInputStream it wraps. The file
            // stream is closed directly only when the object stream was never built, e.g. because
            // the stream header was bad.
            if (objectIn != null) {
                try {
                    objectIn.close();
                } catch (IOException e) {
                    // do nothing
                }
            } else if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }

        return object;
    }

    /**
     * Download a URL into a file, showing the progress if the context is a BaseActivity.
     * @param context The calling context, may be null.
     * @param url The URL to download.
     * @param file The target file.
     * @return If the download succeeded.
     */
    public static boolean downloadToFile(Context context, String url, File file) {
        // A successful download returns true from inside the try; this variable is returned only
        // after an exception, so every failure gives false.
        boolean result = false;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            // Only a BaseActivity gets messages; a null or any other context downloads without
            // them.
            if (context instanceof BaseActivity) {
                file.getAbsolutePath();
                ((BaseActivity) context)
                        .showMessage(context.getString(R.string.please_wait) + ",\n"
                        + context.getString(R.string.download_starting), 0, 0);
            }
            // Blocking network I/O on the calling thread. On Android's main thread this throws
            // NetworkOnMainThreadException, which the catch turns into false.
            URL downloadUrl = new URL(url);
            input = new BufferedInputStream(downloadUrl.openStream(), 8192);
            // FileOutputStream creates or truncates the target. A failed download leaves the bytes
            // written so far in the file.
            output = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            AtomicLong lastUpdate = new AtomicLong(SystemClock.elapsedRealtime());
            int total = 0;
            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                total += read;
                output.write(buffer, 0, read);
                // Update the progress at most every 200 ms
                if (context instanceof BaseActivity && SystemClock.elapsedRealtime() - lastUpdate.get() > 200L) {
                    lastUpdate.set(SystemClock.elapsedRealtime());
                    ((BaseActivity) context)
                            .showMessage(context.getString(R.string.please_wait) + ",\n"
                            + context.getString(R.string.download_running) + " (" + total / 1048576 + " MB)", 0, 0);
                }
            }
            // Closing here lets a close failure count as a failed download; the finally block
            // closes the streams again on the error paths.
            input.close();
            output.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) input.close();
            } catch (IOException e) {
            }
            try {
                if (output != null) output.close();
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * Download a URL into the app's files directory.
     * @param url The URL to download.
     * @param fileName The name of the target file.
     * @return If the download succeeded.
     */
    public static boolean downloadToFilesDir(String url, String fileName) {
        boolean result = false;
        try {
            // No context is passed, so no progress is shown. The file goes into the app's internal
            // files directory under fileName.
            result = downloadToFile(null, url, new File(PoibaseApp.getInstance().getFilesDir(), fileName));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Parse a date of the form "yyyy-MM-dd HH:mm:ss".
     * @param str The date string.
     * @return The date, or null if it can't be parsed.
     */
    public static Date parseDateTime(String str) {
        // Uses the device's default time zone and locale. The pattern has no zone, so the same
        // string gives different instants on devices set to different zones.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        if (date == null) {
            return null;
        }
        return date;
    }

    /**
     * Open a geo URI in the given activity.
     */
    public static void openGeoUri(Context context, ActivityInfo info, float lat, float lng) {
        // The float coordinates go into a geo URI as Float.toString prints them, e.g.
        // "geo:1.5,2.25". The explicit component sends it to the one activity described by info
        // instead of a chooser. No FLAG_ACTIVITY_NEW_TASK is set, so context should be an
        // activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng));
        intent.setComponent(new ComponentName(info.applicationInfo.packageName, info.name));
        intent.setPackage(info.applicationInfo.packageName);
        context.startActivity(intent);
    }

    /**
     * Let a view fill its LinearLayout vertically with the given weight.
     */
    public static void setHeightWeight(View view, float weight) {
        if (view == null) {
            return;
        }
        // The view's parent must be a LinearLayout; otherwise the cast throws ClassCastException.
        // A height of 0 lets the weight alone decide the view's share of the space: views with
        // weights 1 and 3 get a quarter and three quarters.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = 0;
        layoutParams.weight = weight;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Let a view fill its LinearLayout horizontally with the given weight.
     */
    public static void setWidthWeight(View view, float weight) {
        if (view == null) {
            return;
        }
        // Same as setHeightWeight but along the width, so it needs a horizontal LinearLayout for
        // the weight to take effect.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = 0;
        layoutParams.weight = weight;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Draw a filled circle onto a bitmap.
     */
    public static void drawCircleOnBitmap(Bitmap bitmap, int diameter, int centerX, int centerY, int color) {
        // Canvas needs a mutable bitmap, so a decoded resource must be copied first, as
        // getLockedDrawable does.
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        // The radius is diameter / 2 in integer division, so diameter 9 gives radius 4.
        canvas.drawCircle(centerX, centerY, diameter / 2, paint);
    }

    /**
     * Show the menu of route actions for a destination.
     */
    public static void showRouteActionMenu(FragmentActivity activity, Map map, double latStart, double lngStart,
            double avLat, double avLng, boolean allowNewPoi) {
        AlertDialog.Builder builder = new ChoiceDialogBuilder(activity);
        Route currentRoute = RouteManager.getCurrentRoute();
        RouteWaypoint leg = null;
        int waypointCount;
        if (currentRoute != null) {
            // Unlike updateRouteWaypoints, this needs exactly equal coordinates rather than the 10
            // m tolerance. Otherwise leg stays null, and the listener receives it as null.
            for (RouteWaypoint waypoint : currentRoute.getRouteWaypoints()) {
                if (waypoint.getOriginalPosition().getLatitude() == avLat
                        && waypoint.getOriginalPosition().getLongitude() == avLng) {
                    leg = waypoint;
                    break;
                }
            }
            if (currentRoute.getWaypoints() != null) {
                waypointCount = currentRoute.getWaypoints().size();
            } else {
                waypointCount = 0;
            }
        } else {
            waypointCount = 0;
        }
        // The menu starts with calculate route and start navigation, then the optional new-POI
        // entry, then the favourite toggle. PoiMenuListener receives the same list, so it can map
        // the clicked index back to its label.
        ArrayList<String> actions = new ArrayList<>(4);
        actions.add(activity.getString(R.string.str_poilistadapter_calculateroute));
        if (leg != null && waypointCount > 2) {
            actions.add(activity.getString(R.string.str_poilistadapter_startnavigation));
        } else {
            actions.add(activity.getString(R.string.str_poilistadapter_startnavigation));
        }
        // New POIs are offered only when the caller allows them, outside camping builds, and only
        // to pro or logged-in users.
        if (allowNewPoi && !isCampingVersion() && (FeatureAccess.isPro() || FeatureAccess.hasUserLogin())) {
            actions.add(activity.getString(R.string.new_poi_menu));
        }
        // A throwaway CampingPoi holding only the coordinates is used for the favourite lookup.
        // The same object goes to the listener for the add or remove action.
        CampingPoi dummy = new CampingPoi();
        dummy.longitude = avLng;
        dummy.latitude = avLat;
        dummy.promoteCategory(0);
        if (FavoriteStore.isPoiFavorite(dummy)) {
            actions.add(activity.getString(R.string.str_remove_favorite));
        } else {
            actions.add(activity.getString(R.string.str_create_favorite));
        }
        builder.setTitle(activity.getString(R.string.str_poilistadapter_actiondest))
                .setItems(actions.toArray(new String[actions.size()]),
                new PoiMenuListener(actions, activity, map, latStart, lngStart, avLat, avLng, leg, dummy));
        builder.create();
        builder.show();
    }

    /**
     * Vibrate briefly.
     */
    public static void vibrateShort() {
        ((Vibrator) PoibaseApp.getInstance().getSystemService("vibrator")).vibrate(50L);
    }

    /**
     * Check if a date lies between two other dates (in either order).
     */
    public static boolean isDateBetween(Date date, Date start, Date end) {
        int compareTo = start.compareTo(date);
        // Includes both ends and works in either order: the product of the two comparisons is
        // non-negative exactly when date lies between the ends. With start 1, date 2 and end 3 it
        // is (-1)·(-1) = 1; with the ends swapped it is 1·1; date 4 gives (-1)·1 = -1.
        return date.compareTo(end) * compareTo >= 0;
    }

    /**
     * Convert a given double value to a string with a dot as decimal separator.
     * @param value The double value.
     * @return The converted value as a string.
     */
    public static String doubleToDotString(double value) {
        // Double.toString ignores the locale, so 3.5 gives "3.5". Large values keep the exponent
        // form, e.g. "1.0E7", and NaN and Infinity come out as words.
        String input = Double.toString(value);
        String output = input.replaceAll(",", ".");
        return output;
    }

    public static boolean hasProAccess() {
        // Checked in order and stops at the first true, so offline builds never query the gates.
        return isOfflineVersion() || PoibaseApp.getInstance().primaryGate.isMonitored() || hasPurchase();
    }

    /**
     * showChoiceDialog passes it, together with the flag and def, to the OK button's listener.
     */
    public interface ResultCallback {
        void onDone();
    }

    public static boolean isVariantThree() {
        return PoibaseApp.getInstance().getResources().getInteger(R.integer.versionCode) == 3;
    }

    public static boolean isVariantFour() { return PoibaseApp.getInstance().getResources().getInteger(R.integer.versionCode) == 4; }

    /**
     * True for variant one by build resource, or at runtime when the variantOneEnabled setting is
     * on.
     */
    public static boolean isVariantOneOrFlag() {
        return PoibaseApp.getInstance().getResources().getInteger(R.integer.versionCode) == 1 || AppSettings.variantOneEnabled.isFlagSet();
    }

    public static boolean isVariantEight() {
        return PoibaseApp.getInstance().getResources().getInteger(R.integer.versionCode) == 8;
    }

    public static boolean isVariantSix() {
        return PoibaseApp.getInstance().getResources().getInteger(R.integer.versionCode) == 6;
    }

    public static boolean isVariantTwo() {
        return PoibaseApp.getInstance().getResources().getInteger(R.integer.versionCode) == 2;
    }

    public static double kmToMiles(double km) {
        // There are 1.609344 km in a mile, so 10 km gives about 6.21 miles.
        return km / 1.609344;
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values: 3 dp
        // at density 1.5 gives 4.5 + 0.5 = 5 px, and 10 dp at 2.625 gives 26 px.
        int px = (int) (dp * density + 0.5f);
        return px;
    }

    public static boolean isMainThread() {
        // Compares the current thread with the main looper's thread, so the calling thread needs
        // no Looper of its own.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static boolean isCampingVersion() {
        // True for camping-info builds or when the camping mode setting is on, so the answer can
        // change at runtime.
        return isCampingInfoVersion() || AppSettings.campingModeEnabled.isFlagSet();
    }

    public static boolean isCampingOnly() {
        // Camping mode with none of the access paths that hasProAccess checks.
        return isCampingVersion() && !hasProAccess();
    }

    /**
     * Camping version with a camping filter level chosen (level 4 means no camping filter).
     */
    public static boolean isCampingFilterEnabled() {
        return isCampingVersion() && CampingInfoFilters.instance.filterState.level != 4;
    }

    /**
     * Whether a POI category filter is set on the map.
     */
    public static boolean isFilterEnabled() {
        SyncManager holder = PoibaseApp.getInstance().mapHolder;
        // mapHolder may be null; like an empty filter, that reports no filter.
        CategoryCache filter = holder != null ? holder.getCampingInfo() : null;
        return filter != null && !filter.isEmpty();
    }

    /**
     * The fuel-price editions: variant six and variant eight.
     */
    public static boolean isFuelEdition() {
        return isVariantSix() || isVariantEight();
    }

    /**
     * Builds with navigation: all but variant one and variants three and seven, which sell no
     * navigation product.
     */
    public static boolean isNavigationEnabled() {
        return PoibaseApp.getInstance().getResources().getInteger(R.integer.versionCode) != 1 && !isVariantThreeOrSeven();
    }

    /**
     * Whether a route is being followed.
     */
    public static boolean isNavigating() {
        return RouteManager.hasActiveRoute();
    }

    /**
     * The ids joined with commas, e.g. "3,7,12".
     */
    public static String joinToString(ArrayList list) {
        // Uses each element's toString; an empty list gives "".
        return TextUtils.join(",", list);
    }

    public static boolean isCampingInfoVersion() {
        // 1 means yes; any other resource value means no.
        return PoibaseApp.getInstance().getResources().getInteger(R.integer.isCampingInfoVersion) == 1;
    }

    public static boolean isOfflineVersion() {
        return PoibaseApp.getInstance().getResources().getInteger(R.integer.isOfflineVersion) == 1;
    }

    public static boolean hasPurchase() {
        return PoibaseApp.getInstance().tertiaryGate.isMonitored();
    }

    public static ArrayList<String> getMissingPermissions(Context context) {
        // Returns null, not an empty list, when everything is granted or the platform is below API
        // 23, which has no runtime permissions. Callers must check for null.
        ArrayList<String> res = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> missingPermissions = new ArrayList<>(6);
            if (FeatureAccess.hasUserLogin()) {
                // Microphone access is requested only from logged-in users.
                if (ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add("android.permission.RECORD_AUDIO");
                }
            }
            if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add("android.permission.ACCESS_FINE_LOCATION");
            }
            if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add("android.permission.ACCESS_NETWORK_STATE");
            }
            if (ContextCompat.checkSelfPermission(context, "android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add("android.permission.INTERNET");
            }
            // Phone state is requested only when its setting is on.
            if (AppSettings.phoneStateEnabled.isFlagSet()) {
                if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add("android.permission.READ_PHONE_STATE");
                }
            }
            if (ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH") != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add("android.permission.BLUETOOTH");
            }
            // Background location and activity recognition exist as runtime permissions from API
            // 29 and are requested only when cloud sync is usable. BLUETOOTH_CONNECT exists from
            // API 31 (S).
            if (Build.VERSION.SDK_INT >= 29) {
                if (FeatureAccess.canUseCloudSync()) {
                    if (ContextCompat.checkSelfPermission(context,
                            "android.permission.ACCESS_BACKGROUND_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                        missingPermissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
                    }
                    if (ContextCompat.checkSelfPermission(context,
                            "android.permission.ACTIVITY_RECOGNITION") != PackageManager.PERMISSION_GRANTED) {
                        missingPermissions.add("android.permission.ACTIVITY_RECOGNITION");
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                        missingPermissions.add("android.permission.BLUETOOTH_CONNECT");
                    }
                }
            }
            if (missingPermissions.size() > 0) {
                res = missingPermissions;
            }
        }
        return res;
    }


    public static void showCreateAccountDialog(final Context context, String message) {
        ConfirmDialog bb = new ConfirmDialog(context, message, 2);
        bb.yesText = context.getString(R.string.shop_create_account);
        bb.noText = context.getString(android.R.string.cancel);
        bb.listener = new ConfirmDialog.ConfirmListener() {
            @Override
            public void onPositive(Boolean checked) {
                Intent ip = new Intent(context, LoginActivity.class);
                // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                // With an activity context, the login screen stays in the caller's task.
                if (!(context instanceof Activity)) {
                    ip.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(ip);
            }

            @Override
            public void onNegative(Boolean checked) {

            }
        };
        bb.show();
    }
    /**
     * Meant to be called repeatedly with the time of the last scheme check. Returns true once at
     * least 5 minutes have passed, so the caller can store a new lastUpdate. Returns false before
     * then, and while isAndroidAutoNavigating reports true; in both cases the scheme is left
     * alone.
     */
    public static boolean updateMapScheme(Map map, double latStart, double lngStart, long lastUpdate) {
        boolean ret = false;
        if (!NavigationHelper.isAndroidAutoNavigating()) {
            // Whole minutes by integer division: 4 minutes 59 seconds gives 4 and returns false.
            long minsPassed = (timeOrDefault(new Date(), 0L) - lastUpdate) / (60 * 1000);
            if (minsPassed < 5) {
                return ret;
            }
            ret = true;
            // A transit scheme needs the tertiary gate open, the pedestrian profile (1) and the
            // transit option not disabled.
            if (PoibaseApp.getInstance().tertiaryGate.isMonitored() && b1_2.o() == 1
                    && !AppSettings.dontAllowPublicTransit.isFlagSet()) {
                // Use a transit scheme
                if (AppUtils.isNightTime(latStart, lngStart)) {
                    // The scheme is set only when it differs, so nothing changes while day or
                    // night stays the same. Day and night are judged at the start coordinates.
                    if (map.getMapScheme().compareTo("normal.night.transit") != 0) {
                        map.setMapScheme("normal.night.transit");
                    }
                } else {
                    if (map.getMapScheme().compareTo("normal.day.transit") != 0) {
                        map.setMapScheme("normal.day.transit");
                    }
                }
            } else {
                // Outside transit mode, the day and night scheme names come from
                // MapHelper.normalScheme.
                if (AppUtils.isNightTime(latStart, lngStart)) {
                    if (map.getMapScheme().compareTo(MapHelper.normalScheme(map, true)) != 0) {
                        map.setMapScheme(MapHelper.normalScheme(map, true));
                    }
                } else {
                    if (map.getMapScheme().compareTo(MapHelper.normalScheme(map, false)) != 0) {
                        map.setMapScheme(MapHelper.normalScheme(map, false));
                    }
                }
            }
        }
        return ret;
    }
    public static void writeObjectToFile(PoibaseApp app, Object object, String filename) {
        ObjectOutputStream objectOut = null;
        try {

            // MODE_PRIVATE replaces any earlier file of that name. Errors, such as an object graph
            // that isn't Serializable, are only printed, so the caller gets no sign of failure and
            // the file may be incomplete.
            FileOutputStream fileOut = app.openFileOutput(filename, Activity.MODE_PRIVATE);
            objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(object);
            fileOut.getFD().sync();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Closing the object stream also closes fileOut.
            if (objectOut != null) {
                try {
                    objectOut.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
    }

    public static void showOkDialog(final Activity context, String message) {
        ConfirmDialog bb = new ConfirmDialog(context, message, 1);
        bb.yesText = "OK";
        bb.show();
    }

    /**
     * Returns true only when the permission is already held or the platform is below API 23. When
     * it is missing, false comes back at once, and the user's answer arrives later through the
     * activity's permission result callback.
     */
    public static boolean checkStoragePermission(final FragmentActivity activity, String title) {
        boolean hasPermission = true;

        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                // With a title, an explanation dialog comes first, and
                // WriteStoragePermissionListener handles its answer. Without a title, the system
                // request starts directly.
                if (title != null) {
                    ConfirmDialog pp =
                            new ConfirmDialog(activity, title, 2);
                    pp.listener = new WriteStoragePermissionListener(activity);
                    pp.show();
                } else {
                    // Set before the system permission dialog is requested.
                    PoibaseApp.dialogShown = true;

                    ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 23782);
                }
            }
            return hasPermission;
        } else {
            return true;
        }
    }

    /**
     * Get a drawable, overlaid with a lock symbol if monitoring is not active.
     */
    public static Drawable getLockedDrawable(int id) {
        Drawable d;
        // Without active monitoring, the icon gets a lock drawn over it; otherwise the plain
        // resource is returned.
        if (!PoibaseApp.getInstance().hasActiveMonitoring()) {
            // A decoded resource bitmap is immutable, so it is copied as mutable ARGB_8888 before
            // drawing on it.
            Bitmap bm = BitmapFactory.decodeResource(PoibaseApp.getInstance().getResources(), id).copy(
                    Bitmap.Config.ARGB_8888, true);
            Bitmap lock = BitmapFactory.decodeResource(PoibaseApp.getInstance().getResources(),
                    R.drawable.lock);
            // Icons wider than tall become square at their width: 120×80 becomes 120×120. Taller
            // icons keep their size, and the lock is stretched to match, e.g. to 80×120.
            if (bm.getHeight() < bm.getWidth()) {
                bm = Bitmap.createScaledBitmap(bm, bm.getWidth(),
                        bm.getWidth(), true);
            }
            Bitmap scaledLock = Bitmap.createScaledBitmap(lock,
                    bm.getWidth(), bm.getHeight(), true);
            Canvas canvas2 = new Canvas(bm);
            // The scaled lock is drawn over the whole bitmap from its top-left corner.
            canvas2.drawBitmap(scaledLock, 0, 0, null);
            d = new BitmapDrawable(PoibaseApp.getInstance().getResources(), bm);
        } else {
            d = PoibaseApp.getInstance().getResources().getDrawable(id);
        }
        return d;
    }


    public static void openStorePage(FragmentActivity c) {
        Uri uri = Uri.parse("market://details?id=" + c.getPackageName());
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(uri);
        c.startActivity(i);
    }

    // method to create circle bitmap
    public static Bitmap createCircleBitmap(int sel) {
        // required diameter
        int diameter = sel;

        // create bitmap
        Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);

        // create canvas and paint
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        // calculate the center
        int r = diameter/2;

        // clear the bitmap and draw a semi-transparent red circle
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x00000000);
        canvas.drawPaint(paint);
        paint.setColor(Color.parseColor("#82FF0000"));
        // The centre and the radius are both sel / 2, so the circle reaches the bitmap's edges:
        // sel 40 gives centre (20, 20) and radius 20.
        canvas.drawCircle(r, r, r, paint);

        // return the bitmap
        return bitmap;
    }
    public static Bitmap createCrosshairBitmap() {
        // Set the size of the bitmap
        int width = 300;
        // Fixed 300×300 bitmap, so the centre is at (150, 150).
        int height = 300;

        // Create a blank bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Create a new canvas
        Canvas canvas = new Canvas(bitmap);

        // Create a new paint
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FFA20025"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);

        // Draw the crosshair lines
        canvas.drawLine(0, bitmap.getHeight() / 2, bitmap.getWidth(), bitmap.getHeight() / 2, paint);
        // The two lines cross at the centre and span the full width and height.
        canvas.drawLine(bitmap.getWidth() / 2, 0, bitmap.getWidth() / 2, bitmap.getHeight(), paint);

        // Set the paint style to fill
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x00000000);

        // Set the xfermode to clear the image
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Clear a circle in the center of the image
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, 20, paint);

        // Set the paint color and style to stroke
        paint.setColor(Color.parseColor("#FFA20025"));
        paint.setStyle(Paint.Style.STROKE);

        // Clear the xfermode
        paint.setXfermode(null);

        // Draw a circle in the center of the image
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, 20, paint);

        // Rings of radius 60 and 100 around the centre. Because the area inside radius 20 was
        // cleared first, the lines stop at the inner ring and leave the centre open.
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, 60, paint);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, 100, paint);

        // Return the resulting bitmap
        return bitmap;
    }

    /**
     * Convert a Drawable object into a Bitmap.
     */
    public static Bitmap drawableToBitmap (Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable itself, so a shared drawable keeps these bounds after
        // this call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
    /**
     * Blocking network I/O, so call it off the main thread. Returns null for any status other than
     * 200 or for data BitmapFactory can't decode. I/O errors propagate as IOException, and the
     * connection is disconnected in every case.
     */
    public static BitmapDrawable downloadBitmap(String url) throws  IOException {
        Bitmap bitmap = null;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode already opens the connection and sends the request.
            final int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                connection.connect();

                final InputStream inputStream = connection.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } finally {
                    inputStream.close();
                }
            }
        } finally {
            connection.disconnect();
        }
        return bitmap != null ? new BitmapDrawable(PoibaseApp.getInstance().getResources(),
                bitmap) : null;
    }

    public static String capitalizeFirst(String input) {
        String result = input;
        // Strings shorter than 2 characters come back unchanged, so "a" stays lowercase. Only the
        // first letter changes, in the default locale: "hELLO" gives "HELLO".
        if (input.length() >= 2) {
            result = input.substring(0, 1).toUpperCase() +
                    input.substring(1);
        }
        return result;
    }

    public static String capitalizeWord(String input) {
        String result = input;
        // Also lowercases the rest: "hELLO" gives "Hello" and "aBC" gives "Abc". Single characters
        // are returned unchanged.
        if (input.length() >= 2) {
            result = input.substring(0, 1).toUpperCase() +
                    input.substring(1).toLowerCase();
        }
        return result;
    }

    public static void openHelpActivity(FragmentActivity context, String title, String url) {
        Intent intent = new Intent(context, HelpActivity.class);
        // HelpActivity reads these "url" and "title" extras.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }


    public static void unzip(File sourceFile, File targetDirectory) throws IOException {
        // The source is opened outside the try, so a missing source file throws
        // FileNotFoundException to the caller. Errors inside the loop are only printed, and the
        // entries extracted so far stay on disk.
        ZipInputStream zis =
                new ZipInputStream(new BufferedInputStream(new FileInputStream(sourceFile)));

        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            while ((ze = zis.getNextEntry()) != null) {
                File file = targetDirectory;
                // When targetDirectory isn't an existing directory, every entry is written to
                // targetDirectory itself as a file, each one overwriting the previous.
                if (targetDirectory.isDirectory()) {
                    file = new File(targetDirectory, ze.getName());
                    // Skip entries that would end up outside the target directory
                    if (!file.getCanonicalPath().startsWith(targetDirectory.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                }
                // Parent directories are created as needed, so a file entry may come before its
                // directory entry. A mkdirs failure ends the loop through the catch.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (dir != null && !dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    while ((count = zis.read(buffer)) != -1)
                        fout.write(buffer, 0, count);
                } finally {
                    fout.close();
                }
                // Restore the modification time
                long time = ze.getTime();
                // ZipEntry.getTime returns -1 when no time is stored; such files keep the time of
                // extraction.
                if (time > 0)
                    file.setLastModified(time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            zis.close();
        }
    }

    public static void deleteRecursively(File fileOrDirectory) {

        // Children are deleted first because File.delete fails on non-empty directories. listFiles
        // returns null on an I/O error, and then only the delete of the directory itself is tried.
        // Failed deletes are ignored.
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null)
                for (File child : children)
                    deleteRecursively(child);
        }

        fileOrDirectory.delete();
    }

    public static void showChoiceDialog(final FragmentActivity activity, String title, String message, String message2, final int def, final AppSettings.FlagBit flag, final ResultCallback result) {
        // The same dialog without a custom view.
        showChoiceDialogWithView(activity, title, message, message2, def, flag, result, null);
    }

    public static void showChoiceDialogWithView(final FragmentActivity activity, String title,
                                                String message, String message2, int def,
                                                final AppSettings.FlagBit flag, final ResultCallback result, View dialogView) {
        // With the flag set, option def is preselected; otherwise the other option is: def 1 gives
        // 0, and any other def gives 1. Index def therefore stands for "flag set".
        AtomicInteger aval = new AtomicInteger((flag.isFlagSet() ?
                def : (def == 1 ? 0 : 1)));
        // aval is shared by the radio list's listener and the OK listener, so OK sees the last
        // choice made.
        AlertDialog.Builder builder = new ChoiceDialogBuilder(
                activity);
        builder.setTitle(title).setSingleChoiceItems(
                new CharSequence[] { message, message2 },
                aval.get(),
                new ChoiceClickListener(aval)).setPositiveButton(
                PoibaseApp.getInstance().getString(R.string.str_ok),
                new ConfirmClickListener(flag, aval,
                        def, result)).setNegativeButton(
                PoibaseApp.getInstance().getString(R.string.cancel), new NoOpClickListener());
        // The optional view is shown together with the choice list.
        if (dialogView != null) {
            builder.setView(dialogView);
        }
        builder.show();
    }

    public static String formatIsoDate(Long time) {
        // Uses the default time zone with a colon-free offset such as "+0100"; Locale.GERMANY
        // fixes the digits. parseIsoDate reads the same pattern.
        SimpleDateFormat sdf =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY);
        String txt = sdf.format(
                new Date(time));
        return txt;
    }

    /**
     * Format integers as a comma separated list, consecutive runs of three or more as "a..b".
     */
    public static String formatIntRanges(ArrayList times) {
        // result holds the pending token, either a single number or a range start; sb collects the
        // output.
        String result = "";

        StringBuilder sb = new StringBuilder("");
        if (times != null && !times.isEmpty()) {
            boolean printRange = false;
            boolean firstElem = false;
            // Sorts the caller's list in place. The elements must be Integers, and duplicates are
            // kept.
            Collections.sort(times);

            int size = times.size();
            // A first element followed by its successor is held back as a range start. firstElem
            // suppresses the comma before the first token.
            if (size > 1 && (Integer)times.get(0) + 1 == (Integer)times.get(1)) {
                result = times.get(0).toString();
                printRange = true;
                firstElem = true;
            } else {
                sb.append(times.get(0).toString());
            }
            for (int ii = 1; ii < size; ii++) {
                // For a number followed by its successor: outside a range, it is held as a start
                // and opens a range only if the next pair also follows on; inside a range, it is
                // skipped. [1, 2, 3, 5, 7, 8] gives "1..3,5,7,8".
                if (ii + 1 < size && (Integer)times.get(ii) + 1 == (Integer)times.get(ii + 1)) {
                    if (!printRange) {
                        result = times.get(ii).toString();
                        // Check if the range does not end at the second element
                        if (ii + 2 < size && (Integer)times.get(ii + 1) + 1 == (Integer)times.get(ii + 2)) {
                            printRange = true;
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else {
                    // At the end of a run, a pending range is closed with "..", otherwise the
                    // number is emitted on its own.
                    if (printRange) {
                        result = j_2.l(result, "..").append(times.get(ii).toString()).toString();
                        printRange = false;
                    } else {
                        result = times.get(ii).toString();
                    }
                }

                if (!firstElem) {
                    sb.append(",");
                    sb.append(result);
                } else {
                    firstElem = false;
                    sb.append(result);
                }

            }
        }
        return sb.toString();
    }

    /**
     * Shows a short toast with the application context. Posted to the main thread, so any thread
     * may call it.
     */
    public static void showToast(final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PoibaseApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Table of countries.db that holds the country names (columns iso and name) in the user's
     * language: countries_de or countries_en.
     */
    public static String getCountryTableName() {
        return "countries_" + getLanguageCode();
    }

    /**
     * Gets the user's language code.
     */
    public static String getLanguageCode() {
        // Only "de" or "en" is ever returned.
        String currentLocale = "de";
        // A fixed language setting wins: the English flag gives "en", otherwise "de". Without that
        // setting, any device language other than German gives "en".
        if (AppSettings.languageFixed.isFlagSet()) {
            if (AppSettings.englishLanguage.isFlagSet()) {
                currentLocale = "en";
            }
        } else {
            // Auto-detect
            currentLocale = "de";
            // Set to English instead?
            if ((Locale.getDefault().getLanguage().length() < 2 || Locale.getDefault().
                    getLanguage().substring(0, 2).compareToIgnoreCase("de") != 0)) {
                currentLocale = "en";
            }
        }
        return currentLocale;
    }

    public static Date parseIsoDate(String str) {
        // Null or empty input gives null, and so does any parse failure, which is swallowed.
        if (str == null || str.length() == 0) {
            return null;
        }
        Date date = null;

        try {
            SimpleDateFormat sdf =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY);
            // The pattern's Z expects offsets like "+0200", so "+02:00" is rewritten first. In
            // "$100" the group reference is $1 followed by a literal "00". Only positive
            // single-digit hour offsets ending in ":00" are rewritten; "-05:00" and "+10:00" are
            // left as they are.
            date = sdf.parse(str.replaceAll("\\+0([0-9]){1}\\:00", "+0$100"));
        } catch (Exception e) {
        }
        return date;
    }
    public static void getDialogTitleText(AlertDialog alert) {
        Context context = PoibaseApp.getInstance();
        // The title view's id belongs to the platform's internal resources, so it is looked up by
        // name at runtime; 0 means the id doesn't exist on this device.
        int alertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
        if (alertTitleId > 0) {
            TextView alertTitle = (TextView) alert.findViewById(alertTitleId);
            if (alertTitle != null && alertTitle.getText() != null) {
                alertTitle.getText().toString();
            }
        }
    }

    public static String getLocalizedText(JSONObject obj) {
        // optString returns "" for a missing key, and nullIfNullString turns a literal "null" into
        // null. Either result moves on to the next fallback: the user's language first, then "en",
        // then the first key with a non-empty name in the object's key order.
        String title = AppUtils.nullIfNullString(obj.optString(AppUtils.getLanguageCode()));
        if (title == null || title.length() == 0) {
            title = AppUtils.nullIfNullString(obj.optString("en"));
        }
        if (title == null || title.length() == 0) {
            Iterator<String> keys = obj.keys();

            while(keys.hasNext()) {
                String key = keys.next();
                if (key != null && key.length() > 0) {
                    title = nullIfNullString(obj.optString(key));
                    // The first non-empty key is taken even if its value is empty, and the search
                    // stops there. With nothing usable the result is "" or null.
                    break;
                }
            }
        }
        return title;
    }

    /**
     * Return the last known location of the user.
     */
    public static Location getLastLocation() {
        // Prefers the service's last stored fix and falls back to getBestLocation. Returns null
        // when neither has one, so callers must check.
        Location lastLocation = PoiwarnerService.lastLocation;
        if (lastLocation == null) {
            lastLocation = PoiwarnerService.getBestLocation();
            if (lastLocation == null) {
                return null;
            }
        }
        return lastLocation;
    }

    /*
     * Center the map on the user's location.
     */
    public static void centerMapOnLocation(Map map, Map.Animation anim) {
        if (map == null) {
            return;
        }
        GeoCoordinate geoCoo = null;
        Location loc = getLastLocation();
        // Without a location, the map's own centre is reused, so the call just applies the current
        // centre again with the animation. A null map or a null centre does nothing.
        if (loc == null) {
            geoCoo = map.getCenter();
        } else {
            geoCoo = new GeoCoordinate(loc.getLatitude(),
                    loc.getLongitude());
        }
        if (geoCoo == null) {
            return;
        }
        map.setCenter(geoCoo, anim);
    }
}
