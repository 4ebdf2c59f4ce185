/*
 * Queries the in-app purchases once billing setup reports back, and on a successful query loads
 * shop products 462 and 450 from the server on a new thread. The parsed products and freshly
 * fetched activations go into the static PurchaseUtils.shopProducts and PurchaseUtils.prices, and
 * the callback then gets the products on the activity's UI thread. If the query fails, a toast is
 * shown when there is an activity, and the callback receives whatever products were stored before.
 */
package app.billing;

import android.app.Activity;
import android.widget.Toast;

import app.poi.data.ApiClient;
import app.poi.data.BaseUrlHolder;
import app.poi.data.LocalizedNames;
import app.poi.data.PoiApiClient;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InAppPurchaseCallback implements BillingManager.PurchaseListener {
    public final Activity activity;
    public final PurchaseUtils.ShopProductsCallback callback;

    public InAppPurchaseCallback(Activity activity, PurchaseUtils.ShopProductsCallback shopProductsReceiver) {
        this.activity = activity;
        this.callback = shopProductsReceiver;
    }

    @Override
    public final void onPurchaseResult(BillingManager billingManager, final BillingResult purchaseStatus) {
        // The setup result passed in is not inspected; the in-app query is issued in every case.
        billingManager.billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
            @Override
            public final void onQueryPurchasesResponse(BillingResult purchaseStatus2, List<Purchase> list) {
                // Response code 0 is the billing library's OK code.
                if (purchaseStatus2.getResponseCode() == 0) {
                    // The blocking HTTP requests run on their own thread, off the thread that
                    // delivers this billing response.
                    new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            PoiApiClient poiApiClient = PoiApiClient.INSTANCE;
                            // Stays null when not logged in, when both requests fail or when the
                            // JSON doesn't parse, and that null then overwrites
                            // PurchaseUtils.shopProducts.
                            LocalizedNames[] products = null;
                            if (poiApiClient.isLoggedIn(true)) {
                                // For example base URL + "shop/products.json?productid=462,450&" +
                                // session parameter name + "=" + session id.
                                String str = BaseUrlHolder.getBaseUrl() + "shop/products.json?productid=462,450&" + poiApiClient.sessionParamName + "=" + poiApiClient.sessionId;
                                ApiClient.ApiResponse response = ApiClient.sendRequest(str, "GET");
                                if (response == null || response.statusCode != 200) {
                                    // retry once after re-authenticating
                                    response = poiApiClient.ensureAuthenticated(true) ? ApiClient.sendRequest(str, "GET") : null;
                                }
                                if (response != null && response.statusCode == 200) {
                                    try {
                                        JSONObject listObject = response.json.getJSONObject("list");
                                        // These three values are read only so that a list without
                                        // them throws JSONException and leaves products null.
                                        listObject.getInt("total");
                                        listObject.getInt("offset");
                                        listObject.getInt("limit");
                                        JSONArray jSONArray = listObject.getJSONArray("products");
                                        LocalizedNames[] parsed = new LocalizedNames[jSONArray.length()];
                                        for (int i = 0; i < jSONArray.length(); i++) {
                                            parsed[i] = LocalizedNames.fromJson(jSONArray.getJSONObject(i));
                                        }
                                        // Assigned only after every entry has parsed, so a failure
                                        // partway through never publishes a partly filled array.
                                        products = parsed;
                                    } catch (JSONException ignored) {
                                    }
                                }
                            }
                            PurchaseUtils.shopProducts = products;
                            // Activations are fetched even when no products were loaded.
                            PurchaseUtils.prices = PoiApiClient.INSTANCE.fetchActivations();
                            // Without an activity the callback is not called on this success path.
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        PurchaseUtils.ShopProductsCallback shopProductsCallback = callback;
                                        if (shopProductsCallback != null) {
                                            shopProductsCallback.onProductsLoaded(PurchaseUtils.shopProducts);
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                } else if (callback != null) {
                    // The failure toast needs an activity, but the callback below is still called
                    // without one.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                Toast.makeText(activity, "mHelper.queryInventoryAsync() failed -> " + purchaseStatus.getDebugMessage(), 1).show();
                            }
                        });
                    }
                    // Called directly on the thread that delivered the query response, not posted
                    // to the UI thread, and may receive null.
                    callback.onProductsLoaded(PurchaseUtils.shopProducts);
                }
            }
        });
    }
}
