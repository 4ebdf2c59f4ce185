package de.calrenix.poibase.warnings;

import static org.junit.Assert.assertEquals;

import android.view.View;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.CockpitActivity;
import de.calrenix.poibase.server.PoibaseServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J18: the cockpit's vote bar opens shortly before a camera, and "seen" reaches the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class J18CockpitVoteTest {
    @Test
    public void voteBarSendsSeenVoteToServer() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            server.addCategory(Drive.speedcamCategory(7001, "Fixed camera", "fixed"));
            int camera = server.addPoi(Drive.poi("Camera", 52.5209, 13.40, 7001));
            CockpitActivity cockpit = Drive.openCockpit(Drive.startApp(52.5200, 13.40));

            // 100 m ahead at 72 km/h: 5 s to go, so the vote bar opens.
            Drive.drive(52.5200, 13.40, 20f, 0f);
            View bar = cockpit.findViewById(R.id.vote_layout);
            Drive.await("the vote bar", () -> bar.getVisibility() == View.VISIBLE);
            cockpit.findViewById(R.id.vote_btn).performClick();
            Drive.await("the vote at the server", () -> server.countVotes(camera, 1) == 1);
            assertEquals(0, server.countVotes(camera, -1));
        } finally {
            server.stop();
        }
    }
}
