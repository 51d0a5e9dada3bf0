// Stand-in for Google Play Billing (the registry serves only 4.0.0, without the ProductDetails API): the connection's outcome.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
