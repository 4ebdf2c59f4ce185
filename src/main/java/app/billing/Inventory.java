package app.billing;

import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases of one query run, by SKU. BillingManager fills it as purchases arrive;
 * PurchaseSyncTask and hasValidLicense look purchases up by SKU.
 */
public final class Inventory {
    public final Map<String, Purchase> purchases = new HashMap<>();

    public final boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public final Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public final void putPurchase(String sku, Purchase purchase) {
        purchases.put(sku, purchase);
    }
}
