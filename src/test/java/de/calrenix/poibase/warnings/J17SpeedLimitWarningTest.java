/*
 * Unlocks the licence gate, lays a 50 km/h road and opens the cockpit. It then feeds one fix at 55
 * km/h and one at 56 km/h, and checks when the over-speed image appears and which limit the warner
 * service records as announced.
 */
package de.calrenix.poibase.warnings;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;
import com.here.android.mpa.common.RoadElement;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.CockpitActivity;
import de.calrenix.poibase.server.PoibaseServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J17: on a 50 km/h road (city tolerance 5 km/h) 55 km/h does not warn, 56 km/h shows the
 * over-speed warning and announces the limit once.
 */
@RunWith(RobolectricTestRunner.class)
public class J17SpeedLimitWarningTest {
    @Test
    public void exceedingLimitPlusToleranceWarns() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            PoibaseApp.getInstance().primaryGate.setUnlocked(true);
            RoadElement.clear();
            Drive.road(52.5200, 13.40, 50);
            CockpitActivity cockpit = Drive.openCockpit(Drive.startApp(52.5200, 13.40));
            View warning = cockpit.findViewById(R.id.image_speedtacho_warning);
            TextView speed = cockpit.findViewById(R.id.tacho);

            // 55 km/h is exactly the limit plus the 5 km/h tolerance, so it is the highest speed
            // that must stay silent.
            Drive.drive(52.5210, 13.40, 55 / 3.6f, 0f);
            Drive.await("55 km/h shown", () -> "55".contentEquals(speed.getText()));
            assertEquals(View.GONE, warning.getVisibility());
            // -1 means no limit has been announced yet, and it is compared with zero delta.
            assertEquals(-1f, cockpit.poiwarnerBinder.service.lastAnnouncedLimit, 0f);

            // 56 / 3.6 ≈ 15.56 m/s, one km/h over the tolerated 55. The fix is another 0.001°
            // north, still on the road.
            Drive.drive(52.5220, 13.40, 56 / 3.6f, 0f);
            Drive.await("the over-speed warning", () -> warning.getVisibility() == View.VISIBLE);
            // The limit is kept in m/s, the unit Drive.road gives the road: 50 / 3.6 ≈ 13.889,
            // within 0.001.
            assertEquals(50 / 3.6f, cockpit.poiwarnerBinder.service.lastAnnouncedLimit, 0.001f);
        } finally {
            PoibaseApp.getInstance().primaryGate.setUnlocked(false);
            RoadElement.clear();
            server.stop();
        }
    }
}
