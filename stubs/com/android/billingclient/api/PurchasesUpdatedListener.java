// Stand-in for Google Play Billing (the registry serves only 4.0.0, without the ProductDetails API): purchases from a purchase flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
