/*
 * Sets two petrol prices on a local server, starts the app with a saved login and waits for the
 * silent login. It then asks for the best petrol along a route on a separate thread, with a fill
 * amount, a per-km cost and the distance of each station from the route. Both entries of the
 * answer are parsed, and the station id, price, cost including the detour, and price time are
 * compared with what was set.
 */
package de.calrenix.poibase.data;

import static org.junit.Assert.assertEquals;

import app.poi.data.ApiClient;
import app.poi.data.NameValue;
import app.poi.data.PoiApiClient;
import app.poi.data.PriceParser;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.account.Account;
import de.calrenix.poibase.server.PoibaseServer;
import java.util.ArrayList;
import java.util.Calendar;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** POI data layer: petrol prices parsed from the server's JSON. */
@RunWith(RobolectricTestRunner.class)
public class PetrolPriceRulesTest {
    /**
     * Petrol prices as the app reads them from the server's route-price answer: station id,
     * price, cost with the detour and the time of the price on the 24-hour clock (noon too).
     */
    @Test
    public void petrolPricesFromTheServersJson() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            TestApp.bindWarnerService();
            server.addUser("anna@example.org", "geheim123");
            Calendar noon = Calendar.getInstance();
            // Set to 12:30 with the milliseconds cleared, so the parsed time can be compared
            // exactly with assertEquals.
            noon.set(2026, Calendar.MAY, 4, 12, 30, 0);
            noon.set(Calendar.MILLISECOND, 0);
            server.setPetrolPrice("4711", 1.789, noon.getTimeInMillis());
            // Station 4712 is priced three hours later: 3 * 3600000 ms.
            server.setPetrolPrice("4712", 1.659, noon.getTimeInMillis() + 3 * 3600000L);
            PoiApiClient client = PoiApiClient.INSTANCE;
            Account.freshClient();
            Account.saveLogin("anna@example.org", "geheim123");
            Account.launch();
            Account.await("silent login", 30000, () -> client.loginState.get() == 2 && client.userId != null);

            ArrayList<NameValue> params = new ArrayList<>();
            params.add(new NameValue("litrestofill", "40"));
            params.add(new NameValue("centsperkm", "30"));
            params.add(new NameValue("factordistancepenalty", "1"));
            params.add(new NameValue("petrolsort", "1"));
            params.add(new NameValue("routepoisonroute[4711][distance]", "2000"));
            // The distances are in metres: 4712 lies 4000 m off the route, which gives the 4 km in
            // the expected cost below.
            params.add(new NameValue("routepoisonroute[4712][distance]", "4000"));
            // the app asks on its route-planning thread
            ApiClient.ApiResponse[] answer = new ApiClient.ApiResponse[1];
            // Runs off the test thread, as the app's planner does; the one-element array lets the
            // lambda hand back its answer.
            Thread planner = new Thread(() -> answer[0] = client.fetchBestPetrol(params));
            planner.start();
            // The join gives up after 10 s; if no answer has come by then, answer[0] stays null
            // and the next line fails.
            planner.join(10000);
            JSONArray onRoute = answer[0].json.getJSONArray("routePoisOnRoute");
            PriceParser.PriceEntry cheap = PriceParser.parsePrice(onRoute.getJSONObject(0));
            PriceParser.PriceEntry noonPrice = PriceParser.parsePrice(onRoute.getJSONObject(1));
            // 4712 comes first although it was added second: 40 l at 1.659 plus 4 km at 0.30 costs
            // 66.36 + 1.20 = 67.56, while 4711 costs 71.56 + 0.60 = 72.16.
            assertEquals("4712", cheap.mdmId);
            assertEquals(1.659, cheap.price, 1e-9);
            assertEquals(1.659 * 40 + 4 * 0.30, cheap.costWithDist, 1e-9);
            assertEquals(noon.getTimeInMillis() + 3 * 3600000L, cheap.priceDate.getTime());
            assertEquals("4711", noonPrice.mdmId);
            assertEquals(noon.getTimeInMillis(), noonPrice.priceDate.getTime());
        } finally {
            server.stop();
        }
    }
}
