// Stand-in for Google Play Billing (the registry serves only 4.0.0, without the ProductDetails API): the answer to a sku details query.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
