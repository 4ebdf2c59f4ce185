/*
 * Opens feature tours and a teaser and checks where their buttons lead without a purchase. The
 * first test reaches the pro tour through the launcher from saved settings. The second builds the
 * diesel tour, the teaser and the start agent tour directly from intents, with no server. It
 * checks the extra each one passes to the shop activity, or that the tour closes.
 */
package de.calrenix.poibase.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import androidx.viewpager.widget.ViewPager;
import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.gui.PremiumActivity;
import de.calrenix.poibase.gui.TeaserActivity;
import de.calrenix.poibase.gui.TourDiesel;
import de.calrenix.poibase.gui.TourProVersion;
import de.calrenix.poibase.gui.TourStartAgent;
import de.calrenix.poibase.server.PoibaseServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import prefs.PreferencesHelper;

/** J05: feature tours and teasers open and, without a purchase, their buy button leads to the shop. */
@RunWith(RobolectricTestRunner.class)
public class J05ToursTest {
    @Test
    public void campingEditionShowsTheProTourEveryThirteenthStartAndItsButtonOpensTheShop() throws Exception {
        Launch.freshProcess();
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            TestApp.bindWarnerService();
            TestApp.acceptTerms();
            Launch.grantAll();
            // saved settings: camping mode on (third flag word, bit 1), twelve earlier starts
            PreferencesHelper.getPreferences(TestApp.app()).edit()
                    .putLong("key_abstract_flag_3rd", 1L).putInt("key_app_started", 12).commit();
            // Twelve earlier starts make this the thirteenth.
            Activity main = Launch.launcher().get();

            // next builds the activity the launcher started, which must be the pro tour.
            Activity tour = Launch.next(main).get();
            assertEquals(TourProVersion.class, tour.getClass());
            // The pro tour's pager holds five pages.
            assertEquals(5, ((ViewPager) tour.findViewById(R.id.pager)).getAdapter().getCount());
            tour.findViewById(R.id.tourButton).performClick();
            // The buy button closes the tour as it opens the shop.
            assertTrue(tour.isFinishing());
            Intent shop = Shadows.shadowOf(tour).getNextStartedActivity();
            assertEquals(PremiumActivity.class.getName(), shop.getComponent().getClassName());
            // The flag travels as the string "true", not as a boolean extra.
            assertEquals("true", shop.getStringExtra("startBuyProPlus"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void dieselTourAndTeaserLeadToBuyingProAndTheStartAgentTourCloses() throws Exception {
        // No server or launcher is needed here; each activity is built straight from its intent.
        Launch.freshProcess();
        TestApp.acceptTerms();
        Launch.grantAll();
        Activity diesel = Robolectric.buildActivity(TourDiesel.class, new Intent(TestApp.app(), TourDiesel.class)).setup().get();
        diesel.findViewById(R.id.tourButton).performClick();
        Intent shop = Shadows.shadowOf(diesel).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), shop.getComponent().getClassName());
        // The diesel tour uses the startBuyPro extra, not startBuyProPlus as the pro tour does.
        assertEquals("true", shop.getStringExtra("startBuyPro"));

        Intent teaserIntent = new Intent(TestApp.app(), TeaserActivity.class).putExtra("msg", "<b>Pro</b> only");
        Activity teaser = Robolectric.buildActivity(TeaserActivity.class, teaserIntent).setup().get();
        // The msg extra is HTML: "<b>Pro</b> only" is shown as "Pro only", with the tags rendered,
        // not printed.
        assertEquals("Pro only", ((android.widget.TextView) teaser.findViewById(R.id.labelMsg)).getText().toString());
        teaser.findViewById(R.id.button_yes).performClick();
        shop = Shadows.shadowOf(teaser).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("true", shop.getStringExtra("startBuyPro"));

        Activity agent = Robolectric.buildActivity(TourStartAgent.class, new Intent(TestApp.app(), TourStartAgent.class)).setup().get();
        // The start agent tour has three pages.
        assertEquals(3, ((ViewPager) agent.findViewById(R.id.pager)).getAdapter().getCount());
        agent.findViewById(R.id.tourButton).performClick();
        // Its button only has to close the tour; no shop intent is checked.
        assertTrue(agent.isFinishing());
    }
}
