// Stand-in for com.android.billingclient.api.SkuDetails (Google Play Billing Library): a product
// as a details query answers it; here only its id and type, with no store behind them.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
