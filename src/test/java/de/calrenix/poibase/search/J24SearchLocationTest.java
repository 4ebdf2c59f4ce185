package de.calrenix.poibase.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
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
    @After
    public void clearPlaces() {
        PlaceRegistry.clear();
    }

    @Test
    public void addressSearchOpensTheFoundPlace() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            PlaceRegistry.add("Alexanderplatz", new GeoCoordinate(52.5219, 13.4132),
                    new Address("Alexanderplatz", "1", "10178", "Berlin", "DE", "Germany"));
            PlaceRegistry.add("Alexanderplatz", new GeoCoordinate(48.20, 16.37),
                    new Address("Alexanderplatz", "1", "1010", "Wien", "AT", "Austria"));
            Activity main = SearchFlow.startApp(52.52, 13.40);
            main.findViewById(R.id.buttonSearch).performClick();
            SearchMenuActivity menu = SearchFlow.follow(main, SearchMenuActivity.class);
            SearchFlow.menuItem(menu, menu.getString(R.string.address)).performClick();
            SearchLocationActivity form = SearchFlow.follow(menu, SearchLocationActivity.class);

            // The country list comes from countries.db; Germany is preselected.
            Spinner countries = form.findViewById(2726);
            assertTrue(countries.getCount() > 20);
            assertEquals("DE", ((CountryEntry) countries.getSelectedItem()).iso);

            form.findViewById(R.id.btnApply).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(form.getString(R.string.searchErrInput), ShadowToast.getTextOfLatestToast());

            ((EditText) form.findViewById(R.id.editCity)).setText("Berlin");
            ((EditText) form.findViewById(R.id.editStreet)).setText("Alexanderplatz");
            form.findViewById(R.id.btnApply).performClick();
            SearchResultActivity results = SearchFlow.awaitScreen(form, SearchResultActivity.class);
            assertTrue(results.getIntent().getBooleanExtra("selectFirst", false));
            assertEquals(Collections.singletonList("Alexanderplatz"), SearchFlow.resultNames(results));
        } finally {
            server.stop();
        }
    }

    @Test
    public void coordinatesAndWhat3WordsOpenThePlace() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            PlaceRegistry.add("Brandenburger Tor", new GeoCoordinate(52.5163, 13.3777),
                    new Address("Pariser Platz", "1", "10117", "Berlin", "DE", "Germany"));
            Activity main = SearchFlow.startApp(52.52, 13.40);
            main.findViewById(R.id.buttonSearch).performClick();
            SearchMenuActivity menu = SearchFlow.follow(main, SearchMenuActivity.class);
            SearchFlow.menuItem(menu, menu.getString(R.string.searchCoordinates)).performClick();
            SearchLocationActivity form = SearchFlow.follow(menu, SearchLocationActivity.class);

            ((EditText) form.findViewById(R.id.editGpsX)).setText("52.5163");
            ((EditText) form.findViewById(R.id.editGpsY)).setText("13.3777");
            form.findViewById(R.id.btnApply).performClick();
            SearchResultActivity results = SearchFlow.awaitScreen(form, SearchResultActivity.class);
            assertEquals(Collections.singletonList("Brandenburger Tor"), SearchFlow.resultNames(results));

            // The three words of the same spot (the word grid behind the what3words client) lead there too.
            String words = What3WordsGrid.wordsOf(What3WordsGrid.cellAt(52.5163, 13.3777));
            form.findViewById(R.id.gpsWhat3Words).performClick();
            assertEquals("", ((EditText) form.findViewById(R.id.editGpsX)).getText().toString());
            ((EditText) form.findViewById(R.id.editWhat3Words)).setText(words);
            form.findViewById(R.id.btnApply).performClick();
            results = SearchFlow.awaitScreen(form, SearchResultActivity.class);
            assertEquals(Collections.singletonList("Brandenburger Tor"), SearchFlow.resultNames(results));

            // Words that name no square: the code's own message.
            ((EditText) form.findViewById(R.id.editWhat3Words)).setText("xxxx.yyyy.zzzz");
            form.findViewById(R.id.btnApply).performClick();
            SearchFlow.waitFor(() -> form.getString(R.string.address_not_found).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(form.getString(R.string.address_not_found), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }
}
