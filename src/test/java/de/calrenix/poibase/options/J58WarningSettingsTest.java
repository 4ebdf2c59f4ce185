/*
 * Reaches the speed-camera warning page from the launcher through options row 1 and checks three
 * of its rows. The slider behind row 104 must store the first-warning time in
 * AppSettings.firstWarning and show it in the row's subtitle. The value must also survive a reload
 * from preferences. Row 103's dialog must carry the search-angle title, and row 101 must open the
 * audio warning page. The server is stopped in finally.
 */
package de.calrenix.poibase.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.fragment.app.ListFragment;

import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.MoreFragment2;
import de.calrenix.poibase.gui.OptionsActivity;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.gui.SettingsWarningActivity;
import de.calrenix.poibase.server.PoibaseServer;
import de.calrenix.poibase.services.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J58: the speed-camera warning settings page changes the warning time that the warner reads. */
@RunWith(RobolectricTestRunner.class)
public class J58WarningSettingsTest {
    @Test
    public void warningTimeSliderIsSavedShownAndReadBackAndTheAudioPageOpens() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            POIbaseMainActivity main = AppStart.launcher();
            main.findViewById(R.id.buttonOptions).performClick();
            OptionsActivity options = AppStart.open(OptionsActivity.class);
            // Row 1 of the options list starts SettingsWarningActivity, which AppStart.open then
            // builds.
            AppStart.clickRow(((ListFragment) options.getSupportFragmentManager().findFragmentByTag("options")).getListView(), 1);
            SettingsWarningActivity warning = AppStart.open(SettingsWarningActivity.class);
            ListView list = ((ListFragment) warning.getSupportFragmentManager().findFragmentById(R.id.list_fragment)).getListView();

            // 104: seconds before the camera at which the first warning comes (15..35)
            AppStart.clickRow(list, 104);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((SeekBar) dialog.findViewById(R.id.slider)).setProgress(28);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // The stored value equals the progress: 28 in, 28 in firstWarning.
            assertEquals(28, AppSettings.firstWarning);
            // The subtitle is read from the row's item model, so this checks the text the list
            // shows without depending on the row's view.
            assertTrue(rowSubtitle(list, 104).contains("28"));
            // Zeroing the field first means only loadSettings can bring 28 back, which proves the
            // value was persisted and not just held in memory.
            AppSettings.firstWarning = 0;
            AppSettings.loadSettings(warning, true);
            assertEquals(28, AppSettings.firstWarning);

            // 103: the search angle's dialog carries its own title
            AppStart.clickRow(list, 103);
            assertEquals(warning.getString(R.string.search_angle),
                    org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            // Dismissed so that this dialog is not left open while row 101 is tapped.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();

            // 101 opens the audio warning page
            AppStart.clickRow(list, 101);
            // The intent for the first warning page was already taken at the earlier open, so this
            // finds the one row 101 started.
            SettingsWarningActivity audio = AppStart.open(SettingsWarningActivity.class);
            // ITEM 101 is what tells the audio page apart from the warning page opened with ITEM
            // 1.
            assertEquals(101, audio.getIntent().getIntExtra("ITEM", -1));
            ListView audioList = ((ListFragment) audio.getSupportFragmentManager().findFragmentById(R.id.list_fragment)).getListView();
            assertEquals(audio.getString(R.string.settings_spoken_warning_title),
                    ((MoreFragment2.MoreItem) audioList.getAdapter().getItem(0)).title);
        } finally {
            server.stop();
        }
    }

    private static String rowSubtitle(ListView list, int sortOrder) {
        // Scans the adapter's items rather than the row views.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MoreFragment2.MoreItem item = (MoreFragment2.MoreItem) list.getAdapter().getItem(i);
            if (item.sortOrder == sortOrder) return item.subtitle;
        }
        // Returns "" when no row has the sortOrder, so the caller's contains check fails instead
        // of throwing.
        return "";
    }
}
