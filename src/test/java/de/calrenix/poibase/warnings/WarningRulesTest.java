/*
 * Calls SpeedCameraWarner.shouldWarn directly with chosen distances, bearings and camera
 * directions to pin the edges of the radius, the search angle and direction rules. It also runs
 * updateCameraStates on two mobile cameras, 50 h and 1 h old, to check the age cut-off. Both tests
 * set static AppSettings fields, and the mobile test puts back the ones it changes.
 */
package de.calrenix.poibase.warnings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import app.alerts.SpeedCamAlert;
import app.poi.data.CampingPoi;
import app.poi.data.Poi;
import app.routing.AppUtils;
import com.here.android.mpa.common.RoadElement;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.SpeedCameraWarner;
import iconcache.IconCaches;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The speed-camera warning rules' edges: warning radius, search angle and direction, mobile-camera age. */
@RunWith(RobolectricTestRunner.class)
public class WarningRulesTest {
    /**
     * A fix at a fixed point moving at 20 m/s (72 km/h); only the bearing varies between cases.
     */
    private static Location heading(float bearing) {
        Location l = new Location("gps");
        l.setLatitude(52.52);
        l.setLongitude(13.40);
        l.setBearing(bearing);
        l.setSpeed(20f);
        return l;
    }

    /**
     * The camera sits 0.003° (about 330 m) north of the fix. Each argument fills primaryLimit,
     * then secondaryLimit, and Integer.MIN_VALUE marks a slot that was not given.
     */
    private static SpeedCamAlert camera(int... directions) {
        SpeedCamAlert alert = new SpeedCamAlert();
        alert.latitude = 52.523;
        alert.longitude = 13.40;
        alert.primaryLimit = directions.length > 0 ? directions[0] : Integer.MIN_VALUE;
        alert.secondaryLimit = directions.length > 1 ? directions[1] : Integer.MIN_VALUE;
        return alert;
    }

    @Test
    public void radiusAndAngleAndDirectionDecideTheWarning() {
        RoadElement.clear();
        // 45 / 2 in integer arithmetic is 22, the half angle the cases below test against.
        AppSettings.searchAngle = 45; // half angle 22
        // Radius: strictly inside.
        assertTrue(SpeedCameraWarner.shouldWarn(camera(), heading(0), null, 400, 399, 0, false));
        // A distance equal to the 400 m radius is outside: the check is strictly less than.
        assertFalse(SpeedCameraWarner.shouldWarn(camera(), heading(0), null, 400, 400, 0, false));
        // Angle to the camera: strictly less than half the search angle, folded across north.
        assertTrue(SpeedCameraWarner.shouldWarn(camera(), heading(0), null, 400, 300, 21, false));
        // 21 passes and 22 fails, so the angle must be strictly below the half angle of 22.
        assertFalse(SpeedCameraWarner.shouldWarn(camera(), heading(0), null, 400, 300, 22, false));
        // Heading 350 and bearing 10 differ by 340 raw, which folds to 360 − 340 = 20 < 22, so it
        // warns.
        assertTrue(SpeedCameraWarner.shouldWarn(camera(), heading(350), null, 400, 300, 10, false));
        // A camera straight behind (180°) never warns.
        assertFalse(SpeedCameraWarner.shouldWarn(camera(), heading(0), null, 400, 300, 180, false));
        // The camera's own directions: either one within the half angle of the heading.
        assertFalse(SpeedCameraWarner.shouldWarn(camera(180), heading(0), null, 400, 300, 0, false));
        // The secondary direction 10 is within 22 of heading 0, so it warns even though 180 is
        // not.
        assertTrue(SpeedCameraWarner.shouldWarn(camera(180, 10), heading(0), null, 400, 300, 0, false));
        // Neither 180 nor 90 is within 22 of heading 0.
        assertFalse(SpeedCameraWarner.shouldWarn(camera(180, 90), heading(0), null, 400, 300, 0, false));
    }

    @Test
    public void oldMobileCameraStaysSilentAndRecentOneWarns() {
        int interval = AppSettings.mobileInterval;
        try {
            // The checks live in a separate method so that the finally block always puts back the
            // static settings, which would otherwise carry into later tests.
            checkMobileAge();
        } finally {
            AppSettings.mobileInterval = interval;
            SpeedCameraWarner.suppressed = false;
        }
    }

    private static void checkMobileAge() {
        de.calrenix.poibase.gui.CockpitActivity.instance = null; // as a fresh process finds it
        RoadElement.clear();
        AppSettings.searchAngle = 45;
        AppSettings.firstWarning = 20;
        Poi mobile = new Poi();
        mobile.poiId = 7101;
        mobile.type = "speedcams";
        mobile.speedCamType = "potentialMobile";
        IconCaches.poiIconCache.put(mobile);

        long now = System.currentTimeMillis();
        // With an interval of 48, 48 h 59 min still counts as recent while 50 h does not.
        AppSettings.mobileInterval = 48; // hours: whole hours count, 48 h 59 min is still recent
        assertTrue(AppUtils.isRecentTimestamp(now - (48 * 60 + 59) * 60_000L));
        assertFalse(AppUtils.isRecentTimestamp(now - 50 * 3_600_000L));

        SpeedCameraWarner warner = new SpeedCameraWarner();
        SpeedCameraWarner.suppressed = true;
        // The old camera was created 50 h ago, past the 48 h interval; the recent one 1 h ago.
        // Both lie about 330 m ahead, inside the radius.
        CampingPoi old = mobileCamera(9001, 52.523, now - 50 * 3_600_000L);
        CampingPoi recent = mobileCamera(9002, 52.5231, now - 3_600_000L);
        warner.nearbyCameras.put(old.poiId, new SpeedCamAlert(old));
        warner.nearbyCameras.put(recent.poiId, new SpeedCamAlert(recent));
        warner.updateCameraStates(heading(0), null);

        // The old camera ends with flags exactly 8, and the recent one has bit 1 set and bit 8
        // clear.
        assertEquals(8, warner.nearbyCameras.get(old.poiId).flags);
        assertEquals(1, warner.nearbyCameras.get(recent.poiId).flags & 9);
        // Only the recent camera is left in the sorted list.
        assertEquals(1, warner.getSortedCameras().size());
    }

    /**
     * The camera's category 7101 matches the poiId of the mobile Poi that checkMobileAge put in
     * poiIconCache. createdTime serves as the time of its last activity.
     */
    private static CampingPoi mobileCamera(int id, double lat, long lastActivity) {
        CampingPoi poi = new CampingPoi();
        poi.poiId = id;
        poi.latitude = lat;
        poi.longitude = 13.40;
        poi.categoryIds.add(7101);
        poi.createdTime = lastActivity;
        IconCaches.bitmapCache.cachePoi(poi);
        return poi;
    }
}
