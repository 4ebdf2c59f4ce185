/*
 * Drives one car session end to end through the test host. A saved home favorite and a purchase
 * let the quick menu's home entry build a route preview, and its navigate action starts guidance
 * on the navigation screen. Registering the route's first road element and sending a position fix
 * on it makes the navigation template carry a routing step. The quick menu's exit entry then ends
 * guidance. Checks read the host navigation manager's counters, the route manager's active route
 * and the template the session last produced.
 */
package de.calrenix.poibase.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.car.app.model.Distance;
import androidx.car.app.navigation.model.Maneuver;
import androidx.car.app.navigation.model.NavigationTemplate;
import androidx.car.app.navigation.model.RoutePreviewNavigationTemplate;
import androidx.car.app.navigation.model.RoutingInfo;
import androidx.car.app.testing.navigation.TestNavigationManager;

import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.routing.Route;

import app.poi.data.FavoriteStore;

import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.auto.screens.NavigationScreen;
import de.calrenix.poibase.auto.screens.search.RoutePreviewScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J49: a route chosen in the car (quick menu: home) starts guidance on the navigation screen, which
 * shows the next maneuver once the position is matched to the route's road.
 */
@RunWith(RobolectricTestRunner.class)
public class J49CarNavigationTest {
    @Test
    public void navigationShowsNextManeuver() throws Exception {
        TestApp.grantLocation();
        TestApp.bindWarnerService();
        CarHost.purchase();
        // home saved in the app
        FavoriteStore.FavoriteLocation home = new FavoriteStore.FavoriteLocation(52.5300, 13.4300, "Home", "");
        // Slot 1 is set here and cleared with the same slot in the finally block. Without a saved
        // home, the quick menu's home entry shows a message screen instead, as J50's first test
        // checks.
        FavoriteStore.setLocationFavorite(1, home, true);
        try {
            CarHost car = CarHost.connect();
            // The test waits for the session to hold its service binder before sending position
            // fixes to it.
            assertTrue(CarHost.await(() -> car.session.serviceBinder != null));
            CarHost.fix(52.5200, 13.4050, 13f, 60f);
            // The fourth action-strip entry is the "more" button that opens the quick menu.
            CarHost.click(((NavigationTemplate) car.template()).getActionStrip().getActions().get(3).getOnClickDelegate());
            car.clickItem(CarHost.string(R.string.startDestHome));
            assertTrue(car.top() instanceof RoutePreviewScreen);
            RoutePreviewScreen preview = (RoutePreviewScreen) car.top();
            // The navigate action is read only after the preview reports that its routes are
            // computed.
            assertTrue(CarHost.await(() -> preview.routesReady));
            RoutePreviewNavigationTemplate routes = (RoutePreviewNavigationTemplate) car.template();
            CarHost.click(routes.getNavigateAction().getOnClickDelegate());

            assertTrue(car.top() instanceof NavigationScreen);
            // Exactly one start reported to the host shows that guidance began once, not again on
            // each screen change.
            assertEquals(1, car.carContext.getCarService(TestNavigationManager.class).getNavigationStartedCount());
            NavigationScreen nav = (NavigationScreen) car.top();
            assertTrue(nav.isNavigating);
            // The bound service holds this same navigation screen instance as its car screen.
            assertSame(nav, car.session.serviceBinder.service.autoScreen);
            assertNotNull(app.routing.RouteManager.getActiveMapRoute());
            // the map knows the route's road; a fix on it brings the next maneuver to the car screen
            Route route = app.routing.RouteManager.getActiveMapRoute().getRoute();
            RoadElement.add(route.getRouteElements().getElements().get(0).getRoadElement());
            // This fix lies exactly halfway between the start fix and home: (52.5200 + 52.5300) /
            // 2 = 52.5250 and (13.4050 + 13.4300) / 2 = 13.4175.
            CarHost.fix(52.5250, 13.4175, 13f, 55f);
            assertTrue(CarHost.await(() -> ((RoutingInfo) ((NavigationTemplate) car.template()).getNavigationInfo()).getCurrentStep() != null));
            RoutingInfo info = (RoutingInfo) ((NavigationTemplate) car.template()).getNavigationInfo();
            assertEquals(Maneuver.TYPE_DESTINATION, info.getCurrentStep().getManeuver().getType());
            assertEquals(CarHost.string(R.string.maneuver_end), info.getCurrentStep().getCue().toString());
            // With the kilometers-with-one-decimal unit, the display value must fall between 0.95
            // and 1.05, so the car shows 1.0.
            assertEquals(1.0, info.getCurrentDistance().getDisplayDistance(), 0.05);
            assertEquals(Distance.UNIT_KILOMETERS_P1, info.getCurrentDistance().getDisplayUnit());

            // quick menu: exit navigation ends the guidance
            CarHost.click(((NavigationTemplate) car.template()).getActionStrip().getActions().get(3).getOnClickDelegate());
            car.clickItem(CarHost.string(R.string.aaExitNavigation));
            // Ending guidance clears the active route asynchronously, so the test polls instead of
            // checking once.
            assertTrue(CarHost.await(() -> app.routing.RouteManager.getActiveMapRoute() == null));
            assertTrue(car.top() instanceof NavigationScreen);
            // the host is told, and the car screen shows no maneuver any more
            assertEquals(1, car.carContext.getCarService(TestNavigationManager.class).getNavigationEndedCount());
            // A null navigation info means the template no longer carries any maneuver after
            // guidance ended.
            assertNull(((NavigationTemplate) car.template()).getNavigationInfo());
            car.stop();
        } finally {
            // This runs even when an assertion fails, so the registered road and the home favorite
            // do not reach later tests.
            RoadElement.clear();
            FavoriteStore.setLocationFavorite(1, home, false);
        }
    }
}
