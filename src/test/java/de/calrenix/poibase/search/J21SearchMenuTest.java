/*
 * Opens the search menu from the main screen and checks its entries. Each of the three location
 * entries must start SearchLocationActivity with its own boolean extra set to true, and the POI
 * entry must open its screen. Four entries that need stored data must show a dialog containing the
 * expected message while nothing is stored. Each dialog is dismissed before the next click.
 */
package de.calrenix.poibase.search;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.SearchLocationActivity;
import de.calrenix.poibase.gui.SearchMenuActivity;
import de.calrenix.poibase.gui.SearchMenuPoisActivity;
import de.calrenix.poibase.server.PoibaseServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** J21: the nav bar's Search opens the search menu, and each entry opens its screen or says why not. */
@RunWith(RobolectricTestRunner.class)
public class J21SearchMenuTest {
    @Test
    public void searchMenuEntriesOpenTheirScreens() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            // overlay allowed: the launcher's late overlay prompt would cover the menu's messages
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
            Activity main = SearchFlow.startApp(53.55, 10.00);
            main.findViewById(R.id.buttonSearch).performClick();
            SearchMenuActivity menu = SearchFlow.follow(main, SearchMenuActivity.class);

            // Pairs of menu label and the extra key that entry must set. The label doubles as the
            // assertion message.
            String[][] locationEntries = {{menu.getString(R.string.address), "onlyAddress"},
                    {menu.getString(R.string.search_keyword), "onlyKeyword"},
                    {menu.getString(R.string.searchCoordinates), "onlyGps"}};
            for (String[] entry : locationEntries) {
                SearchFlow.menuItem(menu, entry[0]).performClick();
                // getNextStartedActivity takes the recorded intent off the queue, so each loop
                // pass reads the intent started by its own click.
                Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
                assertTrue(entry[0], next.getComponent().getClassName().equals(SearchLocationActivity.class.getName())
                        && next.getBooleanExtra(entry[1], false));
            }
            SearchFlow.menuItem(menu, menu.getString(R.string.searchPois)).performClick();
            // follow builds the POI screen, but the later clicks still go to the search menu
            // itself.
            SearchFlow.follow(menu, SearchMenuPoisActivity.class);

            // Nothing stored yet: favourites, last destinations and remove destination say so.
            Object[][] emptyEntries = {{R.string.searchFavorites, R.string.errEmptyFavorites},
                    {R.string.last_destinations, R.string.errEmptyLastDest},
                    {R.string.quickmenu_clearroute, R.string.errNoRouteDestination},
                    {R.string.startDestHome, R.string.searchRequestHomeAddress}};
            // Resource ids are boxed into Object, hence the Integer casts.
            for (Object[] entry : emptyEntries) {
                SearchFlow.menuItem(menu, menu.getString((Integer) entry[0])).performClick();
                String shown = SearchFlow.dialogText();
                // contains rather than equals, because the dialog text may hold more than this
                // message.
                assertTrue(shown, shown.contains(menu.getString((Integer) entry[1])));
                // Dismissing lets the next dialogText read the next entry's message.
                SearchFlow.dismissDialog();
            }
        } finally {
            server.stop();
        }
    }
}
