package de.calrenix.poibase.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import app.routing.RouteManager2;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.MapSettings;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.server.PoibaseServer;
import de.calrenix.poibase.services.AppSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import prefs.PreferencesHelper;

/** J01: the launcher loads the saved settings and initialises the map engine on the free tier. */
@RunWith(RobolectricTestRunner.class)
public class J01AppStartTest {
    @Test
    public void launcherLoadsSettingsAndStartsTheMapEngineWithFreeKeys() throws Exception {
        Launch.freshProcess();
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            TestApp.bindWarnerService();
            TestApp.acceptTerms();
            Launch.grantAll();
            PreferencesHelper.getPreferences(TestApp.app()).edit().putInt("key_app_started", 20).commit();

            Activity main = Launch.launcher().get();
            PoibaseApp app = (PoibaseApp) TestApp.app();
            Launch.waitFor(() -> app.engineLatch.getCount() == 0);

            assertEquals(POIbaseMainActivity.class, main.getClass());
            // settings were read (start counter) and the start was counted and stored
            assertEquals(21, AppSettings.appStarted);
            assertEquals(21, PreferencesHelper.getPreferences(app).getInt("key_app_started", 0));
            // map engine up through the stand-in, with the free tier's keys (no purchase)
            assertTrue(MapEngine.isInitialized());
            assertEquals(0, app.engineLatch.getCount());
            assertEquals(3, PoibaseApp.licenseType);
            // disk cache under the app's external files, marker holder, both road overlays of this build
            assertTrue(MapSettings.getDiskCacheRootPath(), MapSettings.getDiskCacheRootPath().endsWith("/.here-maps"));
            assertNotNull(app.mapHolder);
            assertEquals(2, RouteManager2.INSTANCE.routeGroups.size());
        } finally {
            server.stop();
        }
    }
}
