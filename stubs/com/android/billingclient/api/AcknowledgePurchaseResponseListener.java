// Stand-in for Google Play Billing (the registry serves only 4.0.0, without the ProductDetails API): the answer to an acknowledgement.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
