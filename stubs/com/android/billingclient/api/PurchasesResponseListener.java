// Stand-in for Google Play Billing (the registry serves only 4.0.0, without the ProductDetails API): the answer to a purchases query.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
