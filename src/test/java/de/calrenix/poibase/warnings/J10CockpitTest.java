/*
 * Starts a local server, lays a 50 km/h road, opens the cockpit through the launcher as a user
 * would, feeds one 40 km/h fix and checks the cockpit's speed and limit texts. The finally block
 * locks the licence gate again and empties the road registry, so later tests find neither.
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

/** J10: the cockpit, opened from the launcher, shows the speed of the fed fixes and the road's limit. */
@RunWith(RobolectricTestRunner.class)
public class J10CockpitTest {
    @Test
    public void cockpitShowsSpeedAndLimitOfTheRoad() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            // The speed-limit display is a paid feature: a verified purchase opens the licence gate.
            PoibaseApp.getInstance().primaryGate.setUnlocked(true);
            RoadElement.clear();
            Drive.road(52.5200, 13.40, 50);
            CockpitActivity cockpit = Drive.openCockpit(Drive.startApp(52.5200, 13.40));

            // 40 / 3.6f turns 40 km/h into the m/s that Location.setSpeed takes, about 11.11. The
            // fix lies 0.001° north of the road's start, on the road Drive.road lays northwards.
            Drive.drive(52.5210, 13.40, 40 / 3.6f, 0f);
            TextView speed = cockpit.findViewById(R.id.tacho);
            TextView limit = cockpit.findViewById(R.id.maxspeed_kmh);
            // The texts change only after the fix's warning cycle has run, so both are polled for
            // up to 30 s instead of being read once.
            Drive.await("the speed shown", () -> "40".contentEquals(speed.getText()) && "50".contentEquals(limit.getText()));
            assertEquals(View.VISIBLE, limit.getVisibility());
            // 40 km/h is below the 50 km/h limit, so the over-speed image stays hidden.
            assertEquals(View.GONE, cockpit.findViewById(R.id.image_speedtacho_warning).getVisibility());
        } finally {
            PoibaseApp.getInstance().primaryGate.setUnlocked(false);
            RoadElement.clear();
            server.stop();
        }
    }
}
