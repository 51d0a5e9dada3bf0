/*
 * Declares a billing service that also handles activity intents and starts purchase flows, either
 * by product id and name or from product details. LaunchDefaults fills in a null ownerId when bit
 * 8 of its mask is set, then forwards to the instance method.
 */
package app.billing;

import android.content.Intent;

import androidx.activity.ComponentActivity;

import billing.IAndroidBillingService;
import billing.ProductDetailsApi;

public interface BillingLauncher extends IAndroidBillingService {
    void handleActivityIntent(Intent intent);

    void handleResult(Intent intent);

    void launchFlow(ComponentActivity activity, int kind, String productId, String productName, String ownerId);

    void launchPurchaseFlow(ComponentActivity activity, ProductDetailsApi product, int kind, String ownerId);

    public static abstract class LaunchDefaults {
        // Bit 8 of the mask means ownerId was omitted and defaults to null.
        public static /* synthetic */ void launchPurchaseFlow(BillingLauncher billingLauncher, ComponentActivity componentActivity, ProductDetailsApi productDetailsApi, int i, String str, int i2, Object obj) {
            // A non-null trailing argument marks a super call, which this helper rejects instead
            // of forwarding.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: launchPurchaseFlow");
            }
            if ((i2 & 8) != 0) {
                str = null;
            }
            // With mask 8 ownerId arrives as null; with mask 0 the caller's value is passed
            // unchanged.
            billingLauncher.launchPurchaseFlow(componentActivity, productDetailsApi, i, str);
        }
    }
}
