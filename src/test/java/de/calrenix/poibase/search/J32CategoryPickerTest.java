/*
 * Checks the map's category filter against a local server that knows one group with two readable
 * categories. The test opens the picker from the main screen and expects the group's name. It then
 * opens the group and expects its categories with Parkplatz before Rastplatz, the reverse of the
 * order they were added. It picks one and applies. The answer comes back as an intent passed to
 * onNewIntent, after which a filter-on toast is expected and only the chosen id in the camping
 * info selection.
 */
package de.calrenix.poibase.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.gui.SelectOvActivity;
import de.calrenix.poibase.server.PoibaseServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J32: the map's category filter lists the server's groups, then a group's categories; the picked one filters the map. */
@RunWith(RobolectricTestRunner.class)
public class J32CategoryPickerTest {
    @Test
    public void filterPicksACategoryOfAGroup() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            // SearchFlow.names gives the same name in every language, so the label matches
            // whichever language the app reads.
            server.addGroup(new JSONObject().put("id", "57").put("name", SearchFlow.names("Park"))
                    .put("icons", new JSONObject().put("standard", new JSONObject()
                            .put("url", server.base() + "icons/57.png").put("modified", "2024-01-01")))
                    .put("categories", new JSONArray().put(readable(5701)).put(readable(5702))));
            // Each category is also registered on its own, with the same id and rights as its
            // entry in the group.
            server.addCategory(readable(5701).put("name", SearchFlow.names("Rastplatz")).put("type", "category"));
            server.addCategory(readable(5702).put("name", SearchFlow.names("Parkplatz")).put("type", "category"));
            POIbaseMainActivity main = (POIbaseMainActivity) SearchFlow.startApp(53.55, 10.00);

            // Baseline: 5701 is not selected before the filter is used, so the later check shows
            // the pick added it.
            assertFalse(PoibaseApp.getInstance().mapHolder.getCampingInfo().selectedIds.contains(5701));
            main.findViewById(R.id.select_categories).performClick();
            SelectOvActivity groups = SearchFlow.startedForResult(main);
            assertEquals(java.util.Collections.singletonList("Park"), labels(groups));

            ExpandableListView list = groups.findViewById(R.id.list);
            // Row 0 is the only group; clicking it starts a second picker for that group's
            // categories.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            SelectOvActivity categories = SearchFlow.startedForResult(groups);
            assertEquals(java.util.Arrays.asList("Parkplatz", "Rastplatz"), labels(categories));

            ExpandableListView catList = categories.findViewById(R.id.list);
            // Given the order checked above, group view 1 is Rastplatz, id 5701; the checks at the
            // end expect 5701 selected and 5702 not.
            catList.getExpandableListAdapter().getGroupView(1, false, null, catList).performClick();
            categories.findViewById(R.id.btnApply).performClick();
            // Applying starts the main screen rather than returning a result, so the intent is
            // read from the started-activity queue.
            Intent back = Shadows.shadowOf(categories).getNextStartedActivity();
            assertEquals(POIbaseMainActivity.class.getName(), back.getComponent().getClassName());
            // The main screen (launchMode singleTask) gets the picker's answer as a new intent.
            main.onNewIntent(back);
            // Lets the main screen's posted work run before the toast and the selection are read.
            ShadowLooper.idleMainLooper();
            assertEquals(main.getString(R.string.filter_on), ShadowToast.getTextOfLatestToast());
            assertTrue(PoibaseApp.getInstance().mapHolder.getCampingInfo().selectedIds.contains(5701));
            assertFalse(PoibaseApp.getInstance().mapHolder.getCampingInfo().selectedIds.contains(5702));
        } finally {
            server.stop();
        }
    }

    /** A group's category as the server lists it, with the user's rights. */
    private static JSONObject readable(int id) throws Exception {
        // The rights nest under settings.pois.rights; callers add name and type where they need
        // them.
        return new JSONObject().put("id", id).put("settings", new JSONObject().put("pois", new JSONObject()
                .put("rights", new JSONObject().put("readable", 1).put("editable", 0))));
    }

    /**
     * Item names in the order of the picker's items list, for comparison against the expected
     * lists.
     */
    private static java.util.List<String> labels(SelectOvActivity picker) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (SelectOvActivity.CategoryItem item : picker.items) {
            out.add(item.name);
        }
        return out;
    }
}
