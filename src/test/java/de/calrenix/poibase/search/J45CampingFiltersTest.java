/*
 * Turns camping mode on, starts the app and clicks the map's filter button, expecting a dialog
 * with four items. Clicking item 1 and then the negative button must open the campsite filter
 * screen with filter level NORMAL and more than five sections, and Apply must finish that screen.
 * The finally block switches camping mode off again.
 */
package de.calrenix.poibase.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.campinginfo.CampingInfoFilters;
import de.calrenix.poibase.custom.CustomActionBar;
import de.calrenix.poibase.campinginfo.RecyclerViewActivity;
import de.calrenix.poibase.server.PoibaseServer;
import de.calrenix.poibase.services.AppSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** J45: in camping mode the map's filter button offers the filter levels; "edit filters" opens the campsite filters. */
@RunWith(RobolectricTestRunner.class)
public class J45CampingFiltersTest {
    @Test
    public void editFiltersOpensTheLevelsFilterScreen() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            AppSettings.campingModeEnabled.setFlag(true, 2);
            Activity main = SearchFlow.startApp(53.55, 10.00);
            main.findViewById(R.id.btn_newpoi).performClick();
            ShadowLooper.idleMainLooper();
            // The idle above lets the click's dialog appear before TestApp.latestMenu returns it.
            AlertDialog levels = de.calrenix.poibase.TestApp.latestMenu();
            assertEquals(4, Shadows.shadowOf(levels).getItems().length);
            // Choosing item 1 and then pressing the negative button is the sequence expected to
            // open RecyclerViewActivity with level NORMAL.
            Shadows.shadowOf(levels).clickOnItem(1);
            levels.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();

            RecyclerViewActivity filters = SearchFlow.follow(main, RecyclerViewActivity.class);
            assertEquals(CustomActionBar.FilterMenuType.NORMAL, CampingInfoFilters.instance.filterState.getFilterLevel());
            RecyclerView sections = filters.findViewById(R.id.recyclerView);
            assertTrue(sections.getAdapter().getItemCount() > 5);
            filters.findViewById(R.id.applyFilterBtn).performClick();
            // isFinishing is true once finish has been called, which is how Apply closing the
            // screen is seen.
            assertTrue(filters.isFinishing());
        } finally {
            AppSettings.campingModeEnabled.setFlag(false, 2);
            server.stop();
        }
    }
}
