/*
 * Signs a user in against a local server that holds one group and one category, both with read and
 * edit rights, then creates a POI through the main screen's new-POI button. Control passes from
 * the main screen to a group picker, then a category picker, and back to the main screen through
 * onNewIntent. The test checks the request code, and checks that the POI placed in the icon cache
 * carries the picked category and sits at the map's centre.
 */
package de.calrenix.poibase.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ExpandableListView;
import app.poi.data.CampingPoi;
import app.poi.data.PoiApiClient;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.account.Account;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.gui.SelectOvActivity;
import de.calrenix.poibase.server.PoibaseServer;
import iconcache.IconCaches;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * J28: a signed-in user's new-POI button asks for the new POI's type (request 1451); the picked
 * category comes back to the map as the new POI at the map's centre, shown in the details panel.
 */
@RunWith(RobolectricTestRunner.class)
public class J28NewPoiTest {
    @Test
    public void newPoiGetsThePickedTypeAtTheMapCentre() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            server.addUser("anna@example.org", "geheim123");
            Account.freshClient();
            Account.saveLogin("anna@example.org", "geheim123");
            // The same rights object, with readable and editable both 1, goes on the group's
            // category entry and on the category itself.
            JSONObject rights = new JSONObject().put("pois", new JSONObject()
                    .put("rights", new JSONObject().put("readable", 1).put("editable", 1)));
            server.addGroup(new JSONObject().put("id", "57").put("name", SearchFlow.names("Park"))
                    .put("icons", new JSONObject().put("standard", new JSONObject()
                            .put("url", server.base() + "icons/57.png").put("modified", "2024-01-01")))
                    .put("categories", new JSONArray().put(new JSONObject().put("id", 5701).put("settings", rights))));
            server.addCategory(new JSONObject().put("id", 5701).put("settings", rights).put("type", "category")
                    .put("name", SearchFlow.names("Rastplatz")));
            POIbaseMainActivity main = (POIbaseMainActivity) SearchFlow.startApp(53.55, 10.00);
            // Polls until the client reports an active purchase, with 30000 as the limit, so the
            // new-POI button is pressed only after the login has completed.
            Account.await("the login", 30000, () -> PoiApiClient.INSTANCE.hasActivePurchase());

            main.findViewById(R.id.btn_newpoi).performClick();
            SelectOvActivity groups = SearchFlow.startedForResult(main);
            assertEquals(1451, groups.requestCode);
            ExpandableListView list = groups.findViewById(R.id.list);
            // Picking group 0 opens a second picker listing that group's categories.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            SelectOvActivity categories = SearchFlow.startedForResult(groups);
            ExpandableListView catList = categories.findViewById(R.id.list);
            // Clicking the first category's row selects it before Apply sends the answer.
            catList.getExpandableListAdapter().getGroupView(0, false, null, catList).performClick();
            categories.findViewById(R.id.btnApply).performClick();
            // The picker's answer is read from the intent it started.
            Intent back = Shadows.shadowOf(categories).getNextStartedActivity();
            // the main screen (singleTask) gets the picker's answer as a new intent
            main.onNewIntent(back);
            ShadowLooper.idleMainLooper();

            // The new POI is looked up under -1000 in the bitmap cache. Its position must match
            // the map's centre to within 1e-6 in both coordinates.
            CampingPoi created = IconCaches.bitmapCache.getPoi(-1000);
            assertNotNull(created);
            assertEquals(5701, created.getMainCategoryId());
            assertEquals(main.map.getCenter().getLatitude(), created.latitude, 1e-6);
            assertEquals(main.map.getCenter().getLongitude(), created.longitude, 1e-6);
        } finally {
            server.stop();
        }
    }
}
