/*
 * Seeds a camping group with one POI that has a phone number and a website, turns camping mode on,
 * and reaches the result list through the camping menus with radius "all". The details pager is
 * then checked step by step. It starts hidden. A row's details button shows it with two pages.
 * Page 0 lists name, phone and website, and page 1 loads the website once its question is
 * accepted. The close button hides the pager again. Camping mode is switched back off in finally,
 * so it does not carry over to other tests.
 */
package de.calrenix.poibase.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import androidx.viewpager.widget.ViewPager;
import app.ui2.WebViewFragment;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.PoiInfoFragment;
import de.calrenix.poibase.gui.PoiInfoFragmentPager;
import de.calrenix.poibase.gui.SearchMenuActivity;
import de.calrenix.poibase.gui.SearchMenuCampingActivity;
import de.calrenix.poibase.gui.SearchMenuPoisActivity;
import de.calrenix.poibase.gui.SearchResultActivity;
import app.routing.AppUtils;
import de.calrenix.poibase.server.PoibaseServer;
import de.calrenix.poibase.services.AppSettings;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** J26: a result's details button opens the details pager: page 0 the POI's data, page 1 its website. */
@RunWith(RobolectricTestRunner.class)
public class J26PoiDetailsTest {
    @Test
    public void detailsButtonShowsInfoAndWebsitePages() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            // Group 512 holds category 51201, the category given to the POI below.
            server.addGroup(new JSONObject().put("id", "512").put("categories",
                    new JSONArray().put(new JSONObject().put("id", 51201))));
            server.addPoi(SearchFlow.poi("Camping am See", 53.56, 10.01, 51201).put("contact",
                    new JSONObject().put("tel", "030 1234").put("website", "https://rast.example.org/")));
            // The website page belongs to camping mode (a saved setting).
            AppSettings.campingModeEnabled.setFlag(true, 2);
            Activity main = SearchFlow.startApp(53.55, 10.00);
            // Search, camping & POIs, radius search, all.
            main.findViewById(R.id.buttonSearch).performClick();
            SearchMenuActivity menu = SearchFlow.follow(main, SearchMenuActivity.class);
            // Menu items are found by their full label, so each label is built from the same
            // string resources and capitalisation the menu shows.
            SearchFlow.menuItem(menu, AppUtils.capitalizeWord(menu.getString(R.string.camping)) + " & "
                    + menu.getString(R.string.searchPois)).performClick();
            SearchMenuPoisActivity pois = SearchFlow.follow(menu, SearchMenuPoisActivity.class);
            SearchFlow.menuItem(pois, pois.getString(R.string.searchRadius) + " "
                    + AppUtils.capitalizeWord(pois.getString(R.string.strSearch))).performClick();
            SearchMenuCampingActivity camping = SearchFlow.follow(pois, SearchMenuCampingActivity.class);
            SearchFlow.menuItem(camping, camping.getString(R.string.searchRadius) + " "
                    + camping.getString(R.string.str_all)).performClick();
            SearchResultActivity results = SearchFlow.awaitScreen(camping, SearchResultActivity.class);
            SearchFlow.resultNames(results);
            PoiInfoFragmentPager pager = (PoiInfoFragmentPager)
                    results.getSupportFragmentManager().findFragmentById(R.id.fragment_poi_info);
            // Before any row is opened, the pager fragment exists but is hidden.
            assertTrue(pager.isHidden());

            // Row 0 is the only result, Camping am See. Idling lets the fragment transaction that
            // shows the pager run.
            SearchFlow.resultRow(results, 0).findViewById(R.id.open_details).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(pager.isVisible());
            ViewPager pages = pager.getView().findViewById(R.id.pager);
            assertEquals(2, pages.getAdapter().getCount());
            PoiInfoFragment info = pager.state;
            StringBuilder shown = new StringBuilder();
            SearchFlow.texts(info.getView().findViewById(R.id.poiInfoTextContent), shown);
            // The expected string shows each collected text followed by a newline: name, phone and
            // website, in that order.
            assertEquals("Camping am See\n030 1234\nhttps://rast.example.org/\n", shown.toString());

            // Selecting page 1 brings up its question. Idling lets the dialog appear before it is
            // looked up by its message.
            pages.setCurrentItem(1);
            ShadowLooper.idleMainLooper();
            // Page 1 asks first; accepted, it loads the POI's website.
            android.app.Dialog ask = SearchFlow.shownDialog(results.getString(R.string.internalWebsiteOpening));
            assertNotNull(ask);
            ask.findViewById(R.id.button_yes).performClick();
            ShadowLooper.idleMainLooper();
            // The website page is found through its tag pos1 in the pager, and its WebView must
            // have loaded the POI's website.
            WebView web = pages.findViewWithTag("pos1").findViewById(R.id.webview);
            assertEquals("https://rast.example.org/", Shadows.shadowOf(web).getLastLoadedUrl());

            // Closing the panel brings the list back.
            info.getView().findViewById(R.id.map_close).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(pager.isHidden());
            assertTrue(results.findViewById(R.id.list).isShown());
        } finally {
            // The flag is saved, so it is switched off here whether the assertions passed or not.
            AppSettings.campingModeEnabled.setFlag(false, 2);
            server.stop();
        }
    }
}
