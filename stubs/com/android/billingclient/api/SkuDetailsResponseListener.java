// Stand-in for com.android.billingclient.api.SkuDetailsResponseListener (Google Play Billing
// Library): the answer to a product-details query.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
