/*
 * Opens the "more" screen through the options list, adds the code-entry row to its adapter, taps
 * it and types two codes into the dialog that opens. Each press of the positive button posts work
 * to the main looper, so the looper is idled before the newest dialog's text is read. The first
 * code fails the length check and the second fails the lookup. The entry dialog stays open, no
 * code is cached and the primary gate stays unmonitored.
 */
package de.calrenix.poibase.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.MoreActivity;
import de.calrenix.poibase.gui.MoreFragment2;
import de.calrenix.poibase.gui.OptionsActivity;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.options.AppStart;
import de.calrenix.poibase.server.PoibaseServer;
import de.calrenix.poibase.settings.values.license.ComputerBildGiveawayCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J66: the activation-code entry of the "more" menu. Its menu row is shown only until 2023, so the
 * test puts the row back the way MoreFragment adds it before then, taps it and enters codes: a
 * wrong length and an unknown code are both refused and nothing unlocks.
 */
@RunWith(RobolectricTestRunner.class)
public class J66CouponTest {
    @Test
    @SuppressWarnings("unchecked")
    public void couponCodesAreRefused() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            POIbaseMainActivity main = AppStart.launcher();
            main.findViewById(R.id.buttonOptions).performClick();
            OptionsActivity options = AppStart.open(OptionsActivity.class);
            AppStart.clickRow(((ListFragment) options.getSupportFragmentManager().findFragmentByTag("options")).getListView(), 102);
            MoreActivity more = AppStart.open(MoreActivity.class);
            ListFragment fragment = (ListFragment) more.getSupportFragmentManager().findFragmentByTag("more");
            ListView list = fragment.getListView();
            // This unchecked cast is why the method carries SuppressWarnings; the adapter must be
            // an ArrayAdapter so that the add below works.
            ArrayAdapter<MoreFragment2.MoreItem> adapter = (ArrayAdapter<MoreFragment2.MoreItem>) list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Every item built by the screen must have a sortOrder other than 2, so the row
                // added next is the only one with that order.
                assertTrue("date-limited entry is past its date", adapter.getItem(i).sortOrder != 2);
            }
            // Built as the screen builds its items: sortOrder 2, null as the second argument, and
            // the screen's own activate title and detail strings.
            adapter.add(new MoreFragment2.MoreItem(2, null, more.getString(R.string.activate_title), more.getString(R.string.activate_detail)));
            AppStart.clickRow(list, 2);

            // The tap just made the code-entry dialog the newest dialog; the same instance and its
            // EditText are reused for both codes.
            AlertDialog entry = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText code = findEditText(entry);
            // "SHORT" has five characters and is refused by the length check, with the needs-chars
            // text.
            code.setText("SHORT");
            entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work posted by the click, so the refusal dialog exists before
            // latestDialogText reads it.
            ShadowLooper.idleMainLooper();
            assertTrue(AppStart.latestDialogText().contains(more.getString(R.string.coupon_code_needs_chars)));

            // Seventeen characters pass the length check, since the refusal now is the coupon
            // error, not the length text.
            code.setText("ABCDEFGHIJKLMNOPQ");
            entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(AppStart.latestDialogText().contains(more.getString(R.string.couponcode_error)));
            assertTrue(entry.isShowing());
            // An empty cached code and an unmonitored gate together show that the refused code
            // neither stored nor unlocked anything.
            assertTrue(ComputerBildGiveawayCode.getInstance().getCachedValue(more).isEmpty());
            assertFalse(PoibaseApp.getInstance().primaryGate.isMonitored());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the dialog's view tree breadth first from its decor view: poll takes from the head,
     * add appends children at the tail. It returns the first EditText it meets, and throws
     * AssertionError when the tree has none.
     */
    private static EditText findEditText(Dialog dialog) {
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View v = views.poll();
            if (v instanceof EditText) return (EditText) v;
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        throw new AssertionError("no code field");
    }
}
