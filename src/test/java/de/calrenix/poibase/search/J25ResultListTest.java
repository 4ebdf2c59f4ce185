/*
 * Runs a park search over three seeded POIs and checks the order each press of the sort button
 * produces. It then expands one entry and checks the intent its showInMap button starts for the
 * main map.
 */
package de.calrenix.poibase.search;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.gui.SearchResultActivity;
import de.calrenix.poibase.server.PoibaseServer;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** J25: the result list's sort button cycles distance, A-Z, Z-A (no prices), and an entry shows on the map. */
@RunWith(RobolectricTestRunner.class)
public class J25ResultListTest {
    @Test
    public void sortCycleAndShowInMap() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            SearchFlow.addParkGroup(server);
            // From the start at 53.55, Bravo lies 0.01, Charlie 0.04 and Alpha 0.08 degrees north,
            // so distance order is Bravo, Charlie, Alpha.
            server.addPoi(SearchFlow.poi("Alpha", 53.63, 10.00, 5701));
            server.addPoi(SearchFlow.poi("Bravo", 53.56, 10.00, 5701));
            server.addPoi(SearchFlow.poi("Charlie", 53.59, 10.00, 5701));
            Activity main = SearchFlow.startApp(53.55, 10.00);
            SearchResultActivity results = SearchFlow.parkSearch(main);
            assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), SearchFlow.resultNames(results));

            // The first, second and third presses give A-Z, Z-A and then distance order again, so
            // three presses close the cycle.
            results.findViewById(R.id.sortOrder).performClick();
            assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), SearchFlow.resultNames(results));
            results.findViewById(R.id.sortOrder).performClick();
            assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), SearchFlow.resultNames(results));
            results.findViewById(R.id.sortOrder).performClick();
            assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), SearchFlow.resultNames(results));

            // An opened entry can be shown on the main map at its position.
            android.widget.ExpandableListView list = results.findViewById(R.id.list);
            // After the third press the list is in distance order again, so group 2 is Alpha.
            list.expandGroup(2);
            ShadowLooper.idleMainLooper();
            // Builds the expanded row's view with its buttons before showInMap is looked up on the
            // screen.
            list.getExpandableListAdapter().getGroupView(2, true, null, list);
            // Drops intents recorded earlier, so the next started intent is the one from this
            // click.
            Shadows.shadowOf(results).clearNextStartedActivities();
            results.findViewById(R.id.showInMap).performClick();
            Intent show = Shadows.shadowOf(results).getNextStartedActivity();
            assertEquals(POIbaseMainActivity.class.getName(), show.getComponent().getClassName());
            // showGpsY carries Alpha's latitude, 53.63, and markerText carries its name.
            assertEquals(53.63, show.getDoubleExtra("showGpsY", 0), 1e-9);
            assertEquals("Alpha", show.getStringExtra("markerText"));
        } finally {
            server.stop();
        }
    }
}
