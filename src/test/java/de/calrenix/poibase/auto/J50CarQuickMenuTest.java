/*
 * Walks the quick menu opened by the navigation screen's fourth action-strip button and checks
 * which screen each entry pushes. The first test runs with no saved home and no purchase. There,
 * home yields a message screen, the history entry lists a row inserted into the last-destinations
 * database, and the grid's first strip action opens the main menu. The second test starts guidance
 * home, exits it from the quick menu, and checks that the history entry then opens its results
 * screen directly. Entries are clicked by their string-resource titles, and popping returns to the
 * quick menu between steps.
 */
package de.calrenix.poibase.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.car.app.model.GridTemplate;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.navigation.model.NavigationTemplate;

import app.car.screens.MainMenuScreen;
import app.poi.data.FavoriteStore;
import app.routing.LastDestinationDb;

import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.auto.screens.MessageScreen;
import de.calrenix.poibase.auto.screens.NavigationScreen;
import de.calrenix.poibase.auto.screens.QuickMenuScreen;
import de.calrenix.poibase.auto.screens.search.SearchResultsScreen;

import iconcache.IconCaches;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J50: the navigation screen's "more" button opens the quick menu, whose items open their screens. */
@RunWith(RobolectricTestRunner.class)
public class J50CarQuickMenuTest {
    @Test
    public void quickMenuItemsOpenTheirScreens() throws InterruptedException {
        TestApp.grantLocation();
        TestApp.bindWarnerService();
        CarHost car = CarHost.connect();
        NavigationTemplate nav = (NavigationTemplate) car.template();
        // strip: map switch, search, speed-cam report, more
        CarHost.click(nav.getActionStrip().getActions().get(3).getOnClickDelegate());
        assertTrue(car.top() instanceof QuickMenuScreen);

        // no home saved in the app yet: the car says so
        car.clickItem(CarHost.string(R.string.startDestHome));
        // No favorite was set in this test, so the home entry cannot route and shows a message
        // instead.
        assertTrue(car.top() instanceof MessageScreen);
        assertEquals(CarHost.string(R.string.aaGoHomeFillInApp), ((MessageTemplate) car.template()).getMessage().toString());
        // Popping returns to the quick menu so the next entry can be clicked.
        car.screens().pop();

        // a destination driven to before: the history lists it
        new LastDestinationDb(TestApp.app()).insertDestination(LastDestinationDb.createDestination(11.5, 48.1, "Marienplatz", System.currentTimeMillis()));
        car.clickItem(CarHost.string(R.string.last_destinations));
        SearchResultsScreen history = (SearchResultsScreen) car.top();
        assertTrue(CarHost.await(() -> history.loaded));
        // Loading fills the same screen rather than pushing another one over it.
        assertSame(history, car.top());
        // The first listed id resolves through the icon cache to the POI built from the inserted
        // row.
        assertEquals("Marienplatz", IconCaches.bitmapCache.getPoi(history.poiIds.get(0)).description);
        car.screens().pop();

        // After the pop, the top template is the quick menu's grid again.
        GridTemplate menu = (GridTemplate) car.template();
        CarHost.click(menu.getActionStrip().getActions().get(0).getOnClickDelegate());
        assertTrue(car.top() instanceof MainMenuScreen);
        car.stop();
    }

    @Test
    public void afterExitNavigationTheItemsOpenTheirScreensAgain() throws InterruptedException {
        TestApp.grantLocation();
        TestApp.bindWarnerService();
        CarHost.purchase();
        FavoriteStore.FavoriteLocation home = new FavoriteStore.FavoriteLocation(52.5300, 13.4300, "Home", "");
        // Slot 1 is cleared in the finally block so the saved home does not reach other tests.
        FavoriteStore.setLocationFavorite(1, home, true);
        try {
            CarHost car = CarHost.connect();
            assertTrue(CarHost.await(() -> car.session.serviceBinder != null));
            CarHost.fix(52.5200, 13.4050, 13f, 60f);
            // guidance home, then exit navigation from the quick menu
            car.guideHome();
            assertTrue(((NavigationScreen) car.top()).isNavigating);
            CarHost.click(((NavigationTemplate) car.template()).getActionStrip().getActions().get(3).getOnClickDelegate());
            car.clickItem(CarHost.string(R.string.aaExitNavigation));
            // Exiting leaves the navigation screen on top but with guidance off.
            assertFalse(((NavigationScreen) car.top()).isNavigating);

            // the last destinations open without asking to exit navigation
            CarHost.click(((NavigationTemplate) car.template()).getActionStrip().getActions().get(3).getOnClickDelegate());
            car.clickItem(CarHost.string(R.string.last_destinations));
            // A results screen on top, not a prompt, shows that the entry no longer treats
            // guidance as running.
            assertTrue(car.top() instanceof SearchResultsScreen);
            car.stop();
        } finally {
            FavoriteStore.setLocationFavorite(1, home, false);
        }
    }
}
