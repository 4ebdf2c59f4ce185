/*
 * Fetches the best petrol price for the current session and writes it into the current price
 * entry, then hands control back to the owning selector. run builds a GET request from the base
 * URL, the login session parameter, the sort value and the entry's mdmId. A failed first attempt
 * triggers one re-authentication and a single retry. The owner's onLoadStart is called at the end
 * whether or not the request ran or succeeded.
 */
package petrol.routing;

import android.content.Context;

import app.outline.b1_2;
import app.outline.j_2;

import app.poi.data.ApiClient;
import app.poi.data.BaseUrlHolder;
import app.poi.data.PoiApiClient;
import app.poi.data.PriceParser;
import app.routing.AppUtils;

import de.calrenix.poibase.app.PoibaseApp;

import java.util.concurrent.atomic.AtomicInteger;

public final class PetrolPriceFetcher implements Runnable {
    public final Context context;
    public final PetrolRouteSelector owner;

    public PetrolPriceFetcher(PetrolRouteSelector owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void run() {
        PoiApiClient settings = PoibaseApp.getInstance().settings;
        int petrolSort = b1_2.d();
        PriceParser.PriceEntry entry = PriceHolder.getCurrentPrice();
        // mdmId stays null when no current price entry is set.
        String mdmId = entry != null ? entry.mdmId : null;
        // The request is sent only for a logged-in session that has both a parameter name and a
        // session id; otherwise the method goes straight to onLoadStart.
        if (settings.isLoggedIn(true) && settings.sessionParamName != null && settings.sessionId != null) {
            String url = j_2.l(BaseUrlHolder.getBaseUrl() + "petrol/bestpetrol.json", "?")
                    .append(settings.sessionParamName).append("=").append(settings.sessionId).toString()
                    + "&petrolsort=" + petrolSort + "&mdmid=" + mdmId;
            ApiClient.ApiResponse response = ApiClient.sendRequest(url, "GET");
            // A null response or any status other than 200 counts as failure, so the second
            // request is sent at most once.
            if (response == null || response.statusCode != 200) {
                // retry once after re-authenticating
                PoibaseApp.getInstance().settings.ensureAuthenticated(true);
                response = ApiClient.sendRequest(url, "GET");
            }
            if (response != null && response.statusCode == 200) {
                try {
                    // A response without a price yields -1.0, which is still written into the
                    // entry.
                    double price = response.json.optDouble("price", -1.0D);
                    if (entry != null) {
                        entry.price = price;
                        // getString throws when priceDate is absent; the catch below absorbs it,
                        // and the price set just above is kept.
                        String priceDate = response.json.getString("priceDate");
                        if (priceDate.length() > 0) {
                            entry.priceDate = AppUtils.parseDateTime(priceDate);
                        }
                    }
                } catch (Exception e) {
                    AtomicInteger counter = AppUtils.idCounter;
                    e.printStackTrace();
                }
            }
        }

        // This runs on every path, including a skipped request and a failed fetch.
        this.owner.onLoadStart(this.context);
    }
}
