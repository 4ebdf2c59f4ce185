/*
 * Checks the speed-camera report behind the action strip's third button in two setups. Without a
 * signed-in account, tapping it leaves the navigation screen on top and shows a toast naming the
 * missing login. In the second setup, a local server holds a user, the login is saved, and the
 * phone-side start signs that user in. There the report screen opens, its second grid item sends a
 * report, and the test reads back the stored POI and revision. Both tests wait until the map
 * renderer has a location before tapping.
 */
package de.calrenix.poibase.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.car.app.model.GridItem;
import androidx.car.app.model.GridTemplate;
import androidx.car.app.navigation.model.NavigationTemplate;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.Address;
import com.here.android.mpa.search.PlaceRegistry;

import app.poi.data.PoiApiClient;

import org.json.JSONObject;

import de.calrenix.poibase.R;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.account.Account;
import de.calrenix.poibase.auto.screens.NavigationScreen;
import de.calrenix.poibase.auto.screens.SpeedCamReportScreen;
import de.calrenix.poibase.server.PoibaseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J52: the car's speed-camera report needs a signed-in account; without one the car says so and
 * opens no report screen. A signed-in driver picks the camera type and the report reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class J52CarSpeedCamReportTest {
    @Test
    public void reportNeedsAnAccount() throws Exception {
        TestApp.grantLocation();
        TestApp.bindWarnerService();
        CarHost car = CarHost.connect();
        assertTrue(CarHost.await(() -> car.session.serviceBinder != null));
        CarHost.fix(52.5200, 13.4050, 13f, 60f);
        // The button is tapped only after the renderer holds the fix sent above.
        assertTrue(CarHost.await(() -> car.session.surfaceRenderer.lastLocation != null));

        CarHost.click(((NavigationTemplate) car.template()).getActionStrip().getActions().get(2).getOnClickDelegate());
        assertTrue(car.top() instanceof NavigationScreen);
        // The first toast shown carries the missing-login message.
        assertEquals(CarHost.string(R.string.user_account_or_login_missing),
                car.appManager().getToastsShown().get(0).toString());
        car.stop();
    }

    @Test
    public void signedInDriverReportsMobileCamera() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            PoibaseServer.User anna = server.addUser("anna@example.org", "geheim123");
            Account.freshClient();
            Account.saveLogin("anna@example.org", "geheim123");
            // The registered place lies about 11 m north and 14 m east of the fix sent below
            // (0.0001 degrees of latitude and 0.0002 degrees of longitude).
            PlaceRegistry.add("Karl-Marx-Allee", new GeoCoordinate(52.5201, 13.4052),
                    new Address("Karl-Marx-Allee", "10", "10178", "Berlin", "DE", "Germany"));
            TestApp.grantLocation();
            TestApp.bindWarnerService();
            // the app on the phone signs the saved user in when it starts
            Account.launch();
            // The car session connects only after the API client reports an active purchase.
            assertTrue(CarHost.await(PoiApiClient.INSTANCE::hasActivePurchase));
            CarHost car = CarHost.connect();
            assertTrue(CarHost.await(() -> car.session.serviceBinder != null));
            CarHost.fix(52.5200, 13.4050, 13f, 60f);
            assertTrue(CarHost.await(() -> car.session.surfaceRenderer.lastLocation != null));

            CarHost.click(((NavigationTemplate) car.template()).getActionStrip().getActions().get(2).getOnClickDelegate());
            assertTrue(car.top() instanceof SpeedCamReportScreen);
            // second item: mobile camera
            CarHost.click(((GridItem) ((GridTemplate) car.template()).getSingleList().getItems().get(1)).getOnClickDelegate());
            assertTrue(car.top() instanceof NavigationScreen);
            // A single revision on the server shows that exactly one report arrived.
            assertTrue(CarHost.await(() -> server.revisions.size() == 1));
            // The newest POI entry is read as the one the report created.
            JSONObject poi = server.pois.lastEntry().getValue();
            assertEquals(195379, poi.getJSONArray("categories").getJSONObject(0).getInt("id"));
            assertTrue(poi.getJSONObject("text").getJSONObject("description_short").getString("de").endsWith(" 50kmh"));
            // Both ids are compared as strings, so the check does not depend on the number type
            // the revision stores.
            assertEquals(String.valueOf(anna.id), String.valueOf(server.revisions.get(0).get("userid")));
            car.stop();
        } finally {
            // Stops the server and clears the place even when an assertion fails.
            server.stop();
            PlaceRegistry.clear();
        }
    }
}
