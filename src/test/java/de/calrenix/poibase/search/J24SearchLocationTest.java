/*
 * Checks the three ways SearchLocationActivity finds a place: by address, by coordinates or three
 * words, and by keyword. Map places come from PlaceRegistry, which each test fills and clearPlaces
 * empties afterwards. Server POIs come from a local PoibaseServer that each test starts and stops.
 * Every test reaches the form from the main screen through the search menu item for its mode, then
 * reads the names SearchResultActivity lists.
 */
package de.calrenix.poibase.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.Address;
import com.here.android.mpa.search.PlaceRegistry;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.SearchLocationActivity;
import de.calrenix.poibase.gui.SearchMenuActivity;
import de.calrenix.poibase.gui.SearchResultActivity;
import de.calrenix.poibase.server.PoibaseServer;
import java.util.Arrays;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import util.CountryEntry;
import com.what3words.javawrapper.What3WordsGrid;

/**
 * J24: the address form (countries from countries.db) finds a place; an empty form shows the code's own message;
 * coordinates and what3words find the place at that spot.
 */
@RunWith(RobolectricTestRunner.class)
public class J24SearchLocationTest {
    /**
     * PlaceRegistry is used through static calls, so without this, places added by one test would
     * still be found by the next.
     */
    @After
    public void clearPlaces() {
        PlaceRegistry.clear();
    }

    @Test
    public void addressSearchOpensTheFoundPlace() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            // Two places share the street name, one in Hamburg, Germany and one in Wien, Austria.
            // Only the Hamburg one may come back for the city Hamburg with Germany selected, which
            // the single-name check below proves.
            PlaceRegistry.add("Jungfernstieg", new GeoCoordinate(53.5519, 10.0132),
                    new Address("Jungfernstieg", "1", "20354", "Hamburg", "DE", "Germany"));
            PlaceRegistry.add("Jungfernstieg", new GeoCoordinate(48.20, 16.37),
                    new Address("Jungfernstieg", "1", "1010", "Wien", "AT", "Austria"));
            Activity main = SearchFlow.startApp(53.55, 10.00);
            main.findViewById(R.id.buttonSearch).performClick();
            SearchMenuActivity menu = SearchFlow.follow(main, SearchMenuActivity.class);
            SearchFlow.menuItem(menu, menu.getString(R.string.address)).performClick();
            SearchLocationActivity form = SearchFlow.follow(menu, SearchLocationActivity.class);

            // The country list comes from countries.db; Germany is preselected.
            Spinner countries = form.findViewById(2726);
            // More than 20 entries show the spinner was filled from the country database. The
            // selected entry's iso must be DE.
            assertTrue(countries.getCount() > 20);
            assertEquals("DE", ((CountryEntry) countries.getSelectedItem()).iso);

            // Nothing has been typed yet, so the search must stop at the input check and toast
            // searchErrInput. Idling lets queued work run before the latest toast is read.
            form.findViewById(R.id.btnApply).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(form.getString(R.string.searchErrInput), ShadowToast.getTextOfLatestToast());

            ((EditText) form.findViewById(R.id.editCity)).setText("Hamburg");
            ((EditText) form.findViewById(R.id.editStreet)).setText("Jungfernstieg");
            form.findViewById(R.id.btnApply).performClick();
            SearchResultActivity results = SearchFlow.awaitScreen(form, SearchResultActivity.class);
            // The result screen must be opened with selectFirst set, and must list only the
            // Hamburg Jungfernstieg.
            assertTrue(results.getIntent().getBooleanExtra("selectFirst", false));
            assertEquals(Collections.singletonList("Jungfernstieg"), SearchFlow.resultNames(results));
        } finally {
            server.stop();
        }
    }

    @Test
    public void coordinatesAndWhat3WordsOpenThePlace() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            PlaceRegistry.add("Rathaus", new GeoCoordinate(53.5463, 9.9777),
                    new Address("Rathausmarkt", "1", "20095", "Hamburg", "DE", "Germany"));
            Activity main = SearchFlow.startApp(53.55, 10.00);
            main.findViewById(R.id.buttonSearch).performClick();
            SearchMenuActivity menu = SearchFlow.follow(main, SearchMenuActivity.class);
            SearchFlow.menuItem(menu, menu.getString(R.string.searchCoordinates)).performClick();
            SearchLocationActivity form = SearchFlow.follow(menu, SearchLocationActivity.class);

            ((EditText) form.findViewById(R.id.editGpsX)).setText("53.5463");
            ((EditText) form.findViewById(R.id.editGpsY)).setText("9.9777");
            form.findViewById(R.id.btnApply).performClick();
            SearchResultActivity results = SearchFlow.awaitScreen(form, SearchResultActivity.class);
            assertEquals(Collections.singletonList("Rathaus"), SearchFlow.resultNames(results));

            // The three words of the same spot (the word grid behind the what3words client) lead there too.
            String words = What3WordsGrid.wordsOf(What3WordsGrid.cellAt(53.5463, 9.9777));
            // Switching to three-word input must empty the coordinate field, which the next
            // assertion checks.
            form.findViewById(R.id.gpsWhat3Words).performClick();
            assertEquals("", ((EditText) form.findViewById(R.id.editGpsX)).getText().toString());
            ((EditText) form.findViewById(R.id.editWhat3Words)).setText(words);
            form.findViewById(R.id.btnApply).performClick();
            results = SearchFlow.awaitScreen(form, SearchResultActivity.class);
            assertEquals(Collections.singletonList("Rathaus"), SearchFlow.resultNames(results));

            // Words that name no square: the code's own message.
            ((EditText) form.findViewById(R.id.editWhat3Words)).setText("xxxx.yyyy.zzzz");
            form.findViewById(R.id.btnApply).performClick();
            // The answer comes later, so the test polls for the toast. The result of waitFor is
            // not checked; if the toast never came, the assertEquals below fails and shows the
            // actual latest toast.
            SearchFlow.waitFor(() -> form.getString(R.string.address_not_found).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(form.getString(R.string.address_not_found), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    @Test
    public void keywordFindsAMapPlaceAndWithRadiusAllAServerPoi() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            PlaceRegistry.add("Michel", new GeoCoordinate(53.5484, 9.9788),
                    new Address("Englische Planke", "1", "20459", "Hamburg", "DE", "Germany"));
            // Elbphilharmonie exists only on the server and Michel only in PlaceRegistry, so each
            // search shows which source answered.
            server.addPoi(SearchFlow.poi("Elbphilharmonie", 53.5413, 9.9841, 5701));
            Activity main = SearchFlow.startApp(53.55, 10.00);
            main.findViewById(R.id.buttonSearch).performClick();
            SearchMenuActivity menu = SearchFlow.follow(main, SearchMenuActivity.class);
            SearchFlow.menuItem(menu, menu.getString(R.string.search_keyword)).performClick();
            SearchLocationActivity form = SearchFlow.follow(menu, SearchLocationActivity.class);

            // a place that only the map knows
            ((EditText) form.findViewById(R.id.editKeyword)).setText("Michel");
            form.findViewById(R.id.btnApply).performClick();
            SearchResultActivity results = SearchFlow.awaitScreen(form, SearchResultActivity.class);
            assertEquals(Collections.singletonList("Michel"), SearchFlow.resultNames(results));

            // the radius bar at its end: "all"
            SeekBar radius = form.findViewById(R.id.radius_selection);
            // At its maximum the radius bar means "all". The second search must then list the
            // server POI, and only it.
            radius.setProgress(radius.getMax());
            ((EditText) form.findViewById(R.id.editKeyword)).setText("Elbphilharmonie");
            form.findViewById(R.id.btnApply).performClick();
            results = SearchFlow.awaitScreen(form, SearchResultActivity.class);
            assertEquals(Collections.singletonList("Elbphilharmonie"), SearchFlow.resultNames(results));
        } finally {
            server.stop();
        }
    }
}
