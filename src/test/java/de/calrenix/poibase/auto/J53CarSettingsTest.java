/*
 * Changes car settings through the screens a driver uses and checks their effect. The first test
 * reaches the main menu through the quick menu, switches the highways avoidance on and picks the
 * shortest route type. It then builds route options to see both settings applied while tolls stay
 * allowed. The second test turns on the setting that silences button clicks and waits for every
 * audio playback thread. It resets the byte counter and the speaking flag, then checks that one
 * more click writes no audio data. Toggle and selection callbacks go through the main looper,
 * which runs before their results are read.
 */
package de.calrenix.poibase.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.car.app.model.GridTemplate;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.navigation.model.NavigationTemplate;
import androidx.car.app.model.Row;

import com.here.android.mpa.routing.RouteOptions;

import app.car.screens.AvoidanceScreen;
import app.car.screens.MainMenuScreen;
import app.car.screens.RouteCalcTypeScreen;
import app.car.screens.SettingsScreen;
import app.routing.RouteManager;
import app.routing.TtsManager;

import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.services.AudioPlaybackThread;
import de.calrenix.poibase.settings.values.routing.RouteCalculationType;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

/** J53: the car settings change the avoidances and the route type, which the route options then carry. */
@RunWith(RobolectricTestRunner.class)
public class J53CarSettingsTest {
    @Test
    public void avoidanceAndRouteTypeReachRouting() {
        TestApp.grantLocation();
        TestApp.bindWarnerService();
        CarHost car = CarHost.connect();
        // navigation screen: more -> quick menu: settings
        CarHost.click(((NavigationTemplate) car.template()).getActionStrip().getActions().get(3).getOnClickDelegate());
        // The quick menu grid's first strip action opens the main menu.
        CarHost.click(((GridTemplate) car.template()).getActionStrip().getActions().get(0).getOnClickDelegate());
        assertTrue(car.top() instanceof MainMenuScreen);

        car.clickItem(CarHost.string(R.string.aaAvoidance));
        assertTrue(car.top() instanceof AvoidanceScreen);
        Row highways = (Row) car.item(CarHost.string(R.string.highways));
        // The highways toggle starts off, so turning it on is a change the route options can show.
        assertFalse(highways.getToggle().isChecked());
        highways.getToggle().getOnCheckedChangeDelegate().sendCheckedChange(true, CarHost.DONE);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The row is fetched again because car templates are immutable, so the earlier row object
        // keeps its old toggle state.
        assertTrue(((Row) car.item(CarHost.string(R.string.highways))).getToggle().isChecked());
        car.screens().pop();

        car.clickItem(CarHost.string(R.string.route_calculation_title));
        assertTrue(car.top() instanceof RouteCalcTypeScreen);
        ((ListTemplate) car.template()).getSingleList().getOnSelectedDelegate()
                .sendSelected(RouteCalculationType.SHORTEST, CarHost.DONE);
        // Runs the selection callback posted to the main looper.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        RouteOptions options = RouteManager.buildRouteOptions(car.carContext);
        // Switching the highways avoidance on makes the options forbid highways.
        assertFalse(options.areHighwaysAllowed());
        // Toll roads were not touched, so they stay allowed.
        assertTrue(options.areTollRoadsAllowed());
        assertEquals(RouteOptions.Type.SHORTEST, options.getRouteType());
        car.stop();
    }

    @Test
    public void noClickToneSilencesTheButtons() throws InterruptedException {
        TestApp.grantLocation();
        TestApp.bindWarnerService();
        AtomicInteger written = new AtomicInteger();
        // Counts the bytes of every write to any audio track from this point on.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.addAndGet(data.length));
        CarHost car = CarHost.connect();
        // quick menu: settings, more: "No click tone" on
        CarHost.click(((NavigationTemplate) car.template()).getActionStrip().getActions().get(3).getOnClickDelegate());
        CarHost.click(((GridTemplate) car.template()).getActionStrip().getActions().get(0).getOnClickDelegate());
        car.clickItem(CarHost.string(R.string.strMore));
        assertTrue(car.top() instanceof SettingsScreen);
        ((Row) car.item(CarHost.string(R.string.dontPlayToneClick))).getToggle().getOnCheckedChangeDelegate().sendCheckedChange(true, CarHost.DONE);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Returns to the main menu, where the avoidance entry is clicked next.
        car.screens().pop();
        // the clicks so far have sounded to their end (Robolectric's AudioTrack never reports it)
        awaitSounds();
        // The end of playback is never reported here, so the flag is cleared by hand.
        TtsManager.speaking = false;
        written.set(0);

        car.clickItem(CarHost.string(R.string.aaAvoidance));
        awaitSounds();
        assertTrue(car.top() instanceof AvoidanceScreen);
        // Zero bytes written after the click shows that the click tone stayed silent.
        assertEquals(0, written.get());
        car.stop();
    }

    /** Waits for the sounds started so far: each plays on its own playback thread. */
    private static void awaitSounds() throws InterruptedException {
        // Takes a snapshot of live threads, so a playback thread started after this point is not
        // awaited.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Each thread is given up to 30 seconds; join returns at once for a thread that has
            // already finished.
            if (t instanceof AudioPlaybackThread) t.join(30000);
        }
    }
}
