/*
 * Starts the app against a local PoibaseServer, opens the settings list with the options button
 * and taps each of its rows in turn. For each row it checks the screen the tap leads to. Rows 100,
 * 102 and 1 must start their own activities. Row 2 must show the pro teaser dialog instead of a
 * page. Every other row must start OptionsDetailsActivity with its sortOrder as ITEM, and that
 * page's title must equal the row's title.
 */
package de.calrenix.poibase.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.MoreActivity;
import de.calrenix.poibase.gui.MoreFragment2;
import de.calrenix.poibase.gui.OptionsActivity;
import de.calrenix.poibase.gui.OptionsDetailsActivity;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.gui.PremiumActivity;
import de.calrenix.poibase.gui.SettingsWarningActivity;
import de.calrenix.poibase.server.PoibaseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J56: the settings list opens from the navigation bar and each entry opens its page. */
@RunWith(RobolectricTestRunner.class)
public class J56OptionsListTest {
    @Test
    public void settingsListOpensFromNavBarAndEachEntryOpensItsPage() throws Exception {
        // The server is stopped in the finally block, so a failed assertion does not leave it
        // running for the next test.
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            POIbaseMainActivity main = AppStart.launcher();
            main.findViewById(R.id.buttonOptions).performClick();
            // AppStart.open drops started intents until one names OptionsActivity and throws an
            // AssertionError when none does, so this also proves the button started the settings
            // list.
            OptionsActivity options = AppStart.open(OptionsActivity.class);
            ListView list = ((ListFragment) options.getSupportFragmentManager().findFragmentByTag("options")).getListView();
            int rows = list.getAdapter().getCount();
            // Pins the current number of entries: adding or removing a settings entry means
            // changing this count.
            assertEquals(11, rows);

            for (int i = 0; i < rows; i++) {
                int sortOrder = ((MoreFragment2.MoreItem) list.getAdapter().getItem(i)).sortOrder;
                // Empties the queue of started intents, so started() below can only match an
                // intent from this row's tap, not one left by an earlier row.
                AppStart.clearStarted();
                // The latest dialog's text before the tap, or "" when no dialog has been shown
                // yet.
                String dialogBefore = AppStart.latestDialogText();
                AppStart.clickRow(list, sortOrder);
                if (sortOrder == 100) {
                    AppStart.started(PremiumActivity.class);
                } else if (sortOrder == 102) {
                    AppStart.started(MoreActivity.class);
                } else if (sortOrder == 1) {
                    // The warning page is started with ITEM 1, the same number as the row's
                    // sortOrder.
                    assertEquals(1, AppStart.started(SettingsWarningActivity.class).getIntExtra("ITEM", -1));
                } else if (sortOrder == 2) {
                    // max speed needs pro access: the teaser shows instead of the page
                    String teaser = options.getString(R.string.teaser_tempolimit_warning);
                    assertTrue(!teaser.equals(dialogBefore) && AppStart.latestDialogText().contains(teaser));
                } else {
                    Intent page = AppStart.started(OptionsDetailsActivity.class);
                    assertEquals(sortOrder, page.getIntExtra("ITEM", -1));
                    // The page is built from the exact intent the tap started, so the ITEM extra
                    // it carries picks the page's content.
                    OptionsDetailsActivity details = Robolectric.buildActivity(OptionsDetailsActivity.class, page).setup().get();
                    ShadowLooper.idleMainLooper();
                    String title = ((TextView) details.findViewById(R.id.title)).getText().toString();
                    // The "page N" message names the failing row.
                    assertEquals("page " + sortOrder, ((MoreFragment2.MoreItem) list.getAdapter().getItem(i)).title, title);
                    // Finishing each page keeps the detail activities opened for earlier rows from
                    // piling up.
                    details.finish();
                }
            }
        } finally {
            server.stop();
        }
    }
}
