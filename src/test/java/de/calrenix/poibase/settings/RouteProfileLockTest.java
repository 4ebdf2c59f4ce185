/*
 * Drives the route settings page to the route profile dialog, picks a locked profile and then a
 * free one, and checks both the refusal and the stored choice. The options page is built directly
 * from an intent, not through the launcher. positionOf finds a settings row by its sortOrder.
 * click performs a row click and then drains the main looper, so the dialogs it opens exist before
 * the next step.
 */
package de.calrenix.poibase.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.MoreFragment2;
import de.calrenix.poibase.gui.OptionsDetailsActivity;
import de.calrenix.poibase.server.PoibaseServer;
import de.calrenix.poibase.settings.values.routing.RouteProfile;
import de.calrenix.poibase.start.Launch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import prefs.PreferencesHelper;

/** The settings lock rule through a real setting: without a purchase the route profile keeps bicycle, truck and camper locked. */
@RunWith(RobolectricTestRunner.class)
public class RouteProfileLockTest {
    @Test
    public void withoutPurchaseTruckIsRefusedWithTheProHintAndPedestrianIsStored() throws Exception {
        Launch.freshProcess();
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            TestApp.bindWarnerService();
            TestApp.acceptTerms();
            Launch.grantAll();
            // the route settings page (ITEM 13), as the start-up diesel prompt opens it
            Intent page = new Intent(TestApp.app(), OptionsDetailsActivity.class).putExtra("ITEM", 13);
            FragmentActivity options = (FragmentActivity) Robolectric.buildActivity(OptionsDetailsActivity.class, page).setup().get();
            // Drains tasks posted during setup so the list fragment's rows are in the adapter
            // before they are searched.
            ShadowLooper.idleMainLooper();
            ListView list = ((ListFragment) options.getSupportFragmentManager().findFragmentById(R.id.list_fragment)).getListView();
            // The row with sortOrder 1301 opens the profile choice dialog that latestMenu returns
            // next.
            click(list, positionOf(list, 1301));

            AlertDialog profiles = de.calrenix.poibase.TestApp.latestMenu();
            ListView rows = profiles.getListView();
            click(rows, 3); // truck
            // The locked truck row is refused with the pro hint dialog, and the choice dialog
            // stays usable, so the pedestrian row can still be clicked.
            assertEquals(options.getString(R.string.str_setting_pro_plus_navi), Launch.latestDialogText());
            click(rows, 1); // pedestrian
            profiles.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();

            assertEquals(1, (int) RouteProfile.getInstance().getValue());
            // The default -1 makes a missing key fail the check instead of matching a stored
            // value.
            assertEquals(1, PreferencesHelper.getPreferences(options).getInt(RouteProfile.class.getName(), -1));
            assertTrue(RouteProfile.getInstance().isLocked(2) && RouteProfile.getInstance().isLocked(4));
        } finally {
            // The singleton's value outlives the test in this JVM, so it is reset to 0 even when
            // an assertion fails.
            RouteProfile.getInstance().value = 0;
            server.stop();
        }
    }

    /**
     * Returns the index of the first MoreItem row with the given sortOrder and skips rows of other
     * types. A miss fails with the number instead of causing a later index error.
     */
    private static int positionOf(ListView list, int sortOrder) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof MoreFragment2.MoreItem && ((MoreFragment2.MoreItem) o).sortOrder == sortOrder) return i;
        }
        throw new AssertionError("no item " + sortOrder);
    }

    private static void click(ListView list, int pos) {
        // getView with a null convertView builds a fresh row view for performItemClick. The looper
        // is then idled so the dialogs the click posts are shown.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
        ShadowLooper.idleMainLooper();
    }
}
