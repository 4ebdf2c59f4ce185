/*
 * Starts the app and waits until the map and its button listeners exist. It then clicks each map
 * button in turn and checks the map's zoom or mode, the mode button's icon, and the toast texts.
 * The sound and speed-camera-only buttons change static state on SpeedCameraWarner and
 * MapPoiController, and the test clicks both a second time to set that state back. Last, it opens
 * the offline dialog and checks both of its choices.
 */
package de.calrenix.poibase.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.MapPoiController;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.server.PoibaseServer;
import de.calrenix.poibase.services.SpeedCameraWarner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J08: each map button changes what the map does and what the button or its toast says. */
@RunWith(RobolectricTestRunner.class)
public class J08MapControlsTest {
    @Test
    public void mapButtonsChangeZoomModeSoundAndSpeedcamOnly() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            POIbaseMainActivity main = (POIbaseMainActivity) MapFlow.startApp(53.55, 10.00);
            // The clicks below count only once the map, its state with the mode listener, and the
            // zoom-in listener are all set.
            MapFlow.await("the map", 30000, () -> main.map != null && main.mapState != null
                    && main.mapState.modeListener != null && main.findViewById(R.id.zoom_in).hasOnClickListeners());

            double zoom = main.map.getZoomLevel();
            main.findViewById(R.id.zoom_in).performClick();
            // One zoom-in raises the level by exactly 1.
            assertEquals(zoom + 1, main.map.getZoomLevel(), 0.001);
            main.findViewById(R.id.zoom_out).performClick();
            main.findViewById(R.id.zoom_out).performClick();
            // Two zoom-outs after one zoom-in end one level below the start. For example, 15 goes
            // to 16, then 15, then 14.
            assertEquals(zoom - 1, main.map.getZoomLevel(), 0.001);

            // The main map offers the two 2D modes; each click goes to the other one and shows its icon.
            assertEquals(MapPoiController.MapMode.MAPMODE_NORTH_2D, main.mapState.mapMode);
            main.findViewById(R.id.mapmode_button).performClick();
            assertEquals(MapPoiController.MapMode.MAPMODE_FOLLOW_2D, main.mapState.mapMode);
            assertEquals(R.drawable.btn_map_mode_2d, Shadows.shadowOf(
                    main.findViewById(R.id.mapmode_button).getBackground()).getCreatedFromResId());
            main.findViewById(R.id.mapmode_button).performClick();
            assertEquals(MapPoiController.MapMode.MAPMODE_NORTH_2D, main.mapState.mapMode);
            assertEquals(R.drawable.btn_map_mode_north, Shadows.shadowOf(
                    main.findViewById(R.id.mapmode_button).getBackground()).getCreatedFromResId());

            ToggleButton sound = main.findViewById(R.id.btnSound);
            sound.performClick();
            // Idling runs the toast posted by the click before the toast text is read.
            ShadowLooper.idleMainLooper();
            assertTrue(sound.isChecked());
            // A checked sound button means warnings are muted, so suppressed becomes true.
            assertTrue(SpeedCameraWarner.suppressed);
            assertEquals("Audio output turned off", ShadowToast.getTextOfLatestToast());

            main.findViewById(R.id.btnModeSpeedcamOnly).performClick();
            ShadowLooper.idleMainLooper();
            // speedcamOnly is an int, with 1 meaning on and 0 meaning off.
            assertEquals(1, MapPoiController.speedcamOnly);
            assertEquals("Show only speed cameras turned on", ShadowToast.getTextOfLatestToast());

            sound.performClick();
            main.findViewById(R.id.btnModeSpeedcamOnly).performClick();
            ShadowLooper.idleMainLooper();
            // The second clicks turn both settings back: suppressed becomes false and speedcamOnly
            // becomes 0.
            assertTrue(!SpeedCameraWarner.suppressed && MapPoiController.speedcamOnly == 0);
            assertEquals("Show only speed cameras turned off", ShadowToast.getTextOfLatestToast());

            main.findViewById(R.id.offline_button).performClick();
            String dialog = MapFlow.dialogText();
            // The dialog text is passed as the message, so a failure shows what the dialog
            // actually said.
            assertTrue(dialog, dialog.contains("Offline map") && dialog.contains("Offline POIs"));
        } finally {
            server.stop();
        }
    }
}
