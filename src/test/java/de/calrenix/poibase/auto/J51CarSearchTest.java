/*
 * Exercises the car search paths against a local POI server that the app is pointed at. The shared
 * drive helper opens the search screen from the action strip's second button. It then hands a
 * navigate intent with a geo query to the running session and taps the single matching result
 * twice, first to select it and then to preview it. It starts navigation and checks that the route
 * ends at the POI's coordinates. The second test types into the search template to get a map
 * suggestion from the place registry and submits to get a POI results screen. It then starts a
 * fresh session with the navigate intent so the results appear at launch.
 */
package de.calrenix.poibase.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.car.app.model.SearchTemplate;
import androidx.car.app.navigation.model.NavigationTemplate;
import androidx.car.app.navigation.model.PlaceListNavigationTemplate;
import androidx.car.app.navigation.model.RoutePreviewNavigationTemplate;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.Address;
import com.here.android.mpa.search.PlaceRegistry;

import app.routing.RouteManager;

import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.auto.screens.NavigationScreen;
import de.calrenix.poibase.auto.screens.search.RoutePreviewScreen;
import de.calrenix.poibase.auto.screens.search.SearchResultsScreen;
import de.calrenix.poibase.auto.screens.search.SearchScreen;
import de.calrenix.poibase.search.SearchFlow;
import de.calrenix.poibase.server.PoibaseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * J51: the car's search button opens the search screen; a destination asked for by voice (the
 * host's navigate intent) is searched by name among the POIs, picked from the result list, previewed
 * and routed to.
 */
@RunWith(RobolectricTestRunner.class)
public class J51CarSearchTest {
    @Test
    public void destinationFoundByNameIsRoutedTo() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            // Only this POI's name contains "Alexanderplatz". The other POI shares its category
            // number but not the name, so a name search must leave it out.
            server.addPoi(SearchFlow.poi("Parkplatz Alexanderplatz", 52.5219, 13.4132, 5701));
            server.addPoi(SearchFlow.poi("Rastplatz Nord", 52.60, 13.40, 5701));
            // Both POIs are on the server before the car session starts searching.
            drive();
        } finally {
            server.stop();
        }
    }

    @Test
    public void typedTextAndAVoiceStartOpenTheSearch() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            server.addPoi(SearchFlow.poi("Parkplatz Alexanderplatz", 52.5219, 13.4132, 5701));
            // The typed suggestions come from this registry entry, not from the POI server.
            PlaceRegistry.add("Alexanderplatz", new GeoCoordinate(52.5219, 13.4132), new Address("Alexanderplatz", "1", "10178", "Berlin", "DEU", "Germany"));
            TestApp.grantLocation();
            TestApp.bindWarnerService();
            CarHost car = CarHost.connect();
            assertTrue(CarHost.await(() -> car.session.serviceBinder != null));
            CarHost.fix(52.5200, 13.4050, 13f, 60f);

            // typing brings the map's suggestions, submitting the results screen
            CarHost.click(((NavigationTemplate) car.template()).getActionStrip().getActions().get(1).getOnClickDelegate());
            ((SearchTemplate) car.template()).getSearchCallbackDelegate().sendSearchTextChanged("Alexanderplatz", CarHost.DONE);
            // Typing "Alexanderplatz" must give exactly one suggestion: the registered place.
            assertTrue(CarHost.await(() -> ((SearchTemplate) car.template()).getItemList().getItems().size() == 1));
            // The suggestion's text combines the registered address's city, street and house
            // number.
            car.item("Berlin, Alexanderplatz 1");
            ((SearchTemplate) car.template()).getSearchCallbackDelegate().sendSearchSubmitted("Alexanderplatz", CarHost.DONE);
            // Runs the main looper so the screen pushed on submit is on top before it is read.
            ShadowLooper.idleMainLooper();
            SearchResultsScreen typed = (SearchResultsScreen) car.top();
            assertTrue(CarHost.await(() -> typed.loaded));
            car.item("Parkplatz Alexanderplatz");
            car.stop();

            // the host starts the car app with a destination asked for by voice: its results come first
            CarHost voice = CarHost.connect(new Intent("androidx.car.app.action.NAVIGATE").setData(Uri.parse("geo:0,0?q=Alexanderplatz")));
            SearchResultsScreen results = (SearchResultsScreen) voice.top();
            // The navigation screen was pushed first, so the results screen sits above it rather
            // than replacing it.
            assertTrue(voice.screens().getScreensPushed().get(0) instanceof NavigationScreen);
            assertTrue(CarHost.await(() -> results.loaded));
            voice.item("Parkplatz Alexanderplatz");
            voice.stop();
        } finally {
            // Clears the registered place so later tests' searches do not find it.
            PlaceRegistry.clear();
            server.stop();
        }
    }

    private static void drive() throws Exception {
        TestApp.grantLocation();
        TestApp.bindWarnerService();
        CarHost car = CarHost.connect();
        assertTrue(CarHost.await(() -> car.session.serviceBinder != null));
        CarHost.fix(52.5200, 13.4050, 13f, 60f);

        CarHost.click(((NavigationTemplate) car.template()).getActionStrip().getActions().get(1).getOnClickDelegate());
        assertTrue(car.top() instanceof SearchScreen);
        assertEquals(CarHost.string(R.string.aaHintSearch), ((SearchTemplate) car.template()).getSearchHint());
        car.screens().pop();

        // Unlike the voice test, this intent reaches a session that is already running, with the
        // navigation screen back on top after the pop.
        car.session.onNewIntent(new Intent("androidx.car.app.action.NAVIGATE").setData(Uri.parse("geo:0,0?q=Alexanderplatz")));
        assertTrue(car.top() instanceof SearchResultsScreen);
        SearchResultsScreen results = (SearchResultsScreen) car.top();
        assertTrue(CarHost.await(() -> results.loaded));
        // A single row confirms that the name search left out "Rastplatz Nord".
        assertEquals(1, ((PlaceListNavigationTemplate) car.template()).getItemList().getItems().size());
        // the first tap selects the place on the map, the second opens its route preview
        car.clickItem("Parkplatz Alexanderplatz");
        // The first tap only selects the place, so the second tap waits until the selection is
        // recorded.
        assertTrue(CarHost.await(() -> results.selectedPoi != null));
        car.clickItem("Parkplatz Alexanderplatz");
        assertTrue(car.top() instanceof RoutePreviewScreen);
        RoutePreviewScreen preview = (RoutePreviewScreen) car.top();
        assertTrue(CarHost.await(() -> preview.routesReady));
        CarHost.click(((RoutePreviewNavigationTemplate) car.template()).getNavigateAction().getOnClickDelegate());

        assertTrue(car.top() instanceof NavigationScreen);
        assertTrue(((NavigationScreen) car.top()).isNavigating);
        // The coordinates match the POI added to the server to within 1e-6 degrees, so the route
        // ends at that POI.
        GeoCoordinate destination = RouteManager.getActiveMapRoute().getRoute().getDestination();
        assertEquals(52.5219, destination.getLatitude(), 1e-6);
        assertEquals(13.4132, destination.getLongitude(), 1e-6);
        car.stop();
    }
}
