/*
 * Covers choosing Home when no home address is stored. The test registers one address in
 * PlaceRegistry, starts the app, picks Home in the search menu and answers yes to the question
 * asking for an address. The form must open with the setHomeAddress flag; it is filled, applied,
 * and the first result is taken as destination. A saved-home dialog is then expected, and exactly
 * one favourite in list 1 at the registered coordinates. PlaceRegistry is cleared after each test
 * so the entry does not reach other tests.
 */
package de.calrenix.poibase.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import app.poi.data.FavoriteStore;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.Address;
import com.here.android.mpa.search.PlaceRegistry;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.SearchLocationActivity;
import de.calrenix.poibase.gui.SearchMenuActivity;
import de.calrenix.poibase.gui.SearchResultActivity;
import de.calrenix.poibase.server.PoibaseServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J33: without a home address, Home asks for one; the address found is saved as home. */
@RunWith(RobolectricTestRunner.class)
public class J33HomeDestinationTest {
    @After
    public void clearPlaces() {
        PlaceRegistry.clear();
    }

    @Test
    public void homeAddressIsAskedForAndSaved() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            // The form's search is expected to find this entry; its coordinates 53.43, 9.65 are
            // the ones checked at the end.
            PlaceRegistry.add("Lindenweg 3", new GeoCoordinate(53.43, 9.65),
                    new Address("Lindenweg", "3", "14467", "Potsdam", "DE", "Germany"));
            Activity main = SearchFlow.startApp(53.55, 10.00);
            main.findViewById(R.id.buttonSearch).performClick();
            SearchMenuActivity menu = SearchFlow.follow(main, SearchMenuActivity.class);
            SearchFlow.menuItem(menu, menu.getString(R.string.startDestHome)).performClick();
            // Runs the click's posted work so the question dialog is showing before question()
            // looks for it.
            ShadowLooper.idleMainLooper();
            // question returns null when no showing dialog has this message, so a missing question
            // fails here with a NullPointerException.
            SearchFlow.question(menu.getString(R.string.searchRequestHomeAddress)).findViewById(R.id.button_yes).performClick();
            SearchLocationActivity form = SearchFlow.follow(menu, SearchLocationActivity.class);
            assertTrue(form.getIntent().getBooleanExtra("setHomeAddress", false));

            ((EditText) form.findViewById(R.id.editCity)).setText("Potsdam");
            ((EditText) form.findViewById(R.id.editStreet)).setText("Lindenweg");
            form.findViewById(R.id.btnApply).performClick();
            SearchResultActivity results = SearchFlow.awaitScreen(form, SearchResultActivity.class);
            SearchFlow.resultNames(results);
            ShadowLooper.idleMainLooper();
            android.widget.ExpandableListView list = results.findViewById(R.id.list);
            list.getExpandableListAdapter().getGroupView(0, true, null, list);
            results.findViewById(R.id.asDestination).performClick();
            ShadowLooper.idleMainLooper();

            // shownDialog searches every shown dialog for up to about 60 s, because other work may
            // show dialogs after this one.
            assertNotNull(SearchFlow.shownDialog(results.getString(R.string.home_address_saved)));
            assertEquals(1, FavoriteStore.getFavorites(1).size());
            // A tolerance of 1e-6 allows only rounding noise, so the stored position must be the
            // registered one.
            assertEquals(53.43, FavoriteStore.getFavorites(1).get(0).lat, 1e-6);
            assertEquals(9.65, FavoriteStore.getFavorites(1).get(0).lon, 1e-6);
        } finally {
            server.stop();
        }
    }
}
