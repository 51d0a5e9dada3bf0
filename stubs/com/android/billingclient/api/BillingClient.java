// Stand-in for Google Play Billing (the registry serves only 4.0.0, without the ProductDetails API): no store; it connects, answers the details of the products asked for (one plain price each), sells nothing and answers with no purchases unless a test added one.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Listeners are answered on the main thread, as the library does. A launched purchase flow ends
 * as if the user closed the store's sheet: USER_CANCELED, no purchases.
 */
public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class SkuType {
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
        public static final String PRODUCT_DETAILS = "fff";

        private FeatureType() {
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Does nothing here, and build() never asks for it, unlike Play Billing, whose build()
         * throws when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    private static final List<Purchase> testInAppPurchases = new ArrayList<>();
    private static final List<Purchase> testSubsPurchases = new ArrayList<>();
    private static final List<BillingFlowParams> launchedFlows = new ArrayList<>();

    /** Test hook: the store reports [purchase] of [productType] from now on. */
    public static synchronized void addTestPurchase(String productType, Purchase purchase) {
        (ProductType.SUBS.equals(productType) ? testSubsPurchases : testInAppPurchases).add(purchase);
    }

    /** Test hook: the purchase flows launched so far. */
    public static synchronized List<BillingFlowParams> getLaunchedFlows() {
        return new ArrayList<>(launchedFlows);
    }

    /** Test hook: no test purchases, no launched flows. */
    public static synchronized void resetTestState() {
        testInAppPurchases.clear();
        testSubsPurchases.clear();
        launchedFlows.clear();
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return connected;
    }

    /**
     * In this stub the connection always succeeds with OK on the main thread and
     * onBillingServiceDisconnected is never called. Play Billing binds to the Play Store's
     * service, which can fail or drop later.
     */
    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            connected = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        connected = false;
    }

    /**
     * Only the two features named above are reported as supported here, whereas Play Billing asks
     * the installed Play Store.
     */
    public BillingResult isFeatureSupported(String feature) {
        if (!connected) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        boolean supported = FeatureType.SUBSCRIPTIONS.equals(feature) || FeatureType.PRODUCT_DETAILS.equals(feature);
        return result(supported ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    /**
     * The activity is ignored and no screen is shown; the params are only recorded for
     * getLaunchedFlows. Play Billing opens the store's purchase screen over that activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        synchronized (BillingClient.class) {
            launchedFlows.add(params);
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    /**
     * The params are ignored, and any token is answered OK while connected. Play Billing asks the
     * store to acknowledge that particular purchase.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult answer = result(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    /**
     * Only purchases added through addTestPurchase are returned, copied at the moment of the call,
     * rather than what the Play Store holds for the signed-in account.
     */
    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        if (!connected) {
            mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), Collections.emptyList()));
            return;
        }
        List<Purchase> purchases;
        synchronized (BillingClient.class) {
            purchases = new ArrayList<>(ProductType.SUBS.equals(productType) ? testSubsPurchases : testInAppPurchases);
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.productType, listener);
    }

    /**
     * Every requested id gets details here, but only subscriptions carry the plain price, as an
     * offer. Play Billing answers only for products set up for the app, each with its own prices.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        BillingResult answer = result(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        List<ProductDetails> details = new ArrayList<>();
        if (connected) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                details.add(plainProductDetails(product.productId, product.productType));
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(answer, details));
    }

    /** The store's answer for a product: one plain price, as a single pricing phase. */
    private static ProductDetails plainProductDetails(String productId, String productType) {
        try {
            JSONObject phase = new JSONObject().put("formattedPrice", PLAIN_PRICE)
                .put("priceAmountMicros", PLAIN_PRICE_MICROS).put("priceCurrencyCode", PLAIN_CURRENCY);
            JSONObject json = new JSONObject().put("productId", productId).put("type", productType);
            if (ProductType.SUBS.equals(productType)) {
                JSONObject offer = new JSONObject().put("offerIdToken", productId)
                    .put("pricingPhases", new JSONArray().put(phase));
                json.put("subscriptionOfferDetails", new JSONArray().put(offer));
            }
            return new ProductDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store's answer for a sku: one plain price. */
    private static SkuDetails plainSkuDetails(String sku, String skuType) {
        try {
            return new SkuDetails(new JSONObject().put("productId", sku).put("type", skuType).put("price", PLAIN_PRICE)
                .put("price_amount_micros", PLAIN_PRICE_MICROS).put("price_currency_code", PLAIN_CURRENCY).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Every requested sku gets the same plain price here, while Play Billing returns only skus
     * that exist for the app.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        BillingResult answer = result(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        List<SkuDetails> details = null;
        if (connected) {
            details = new ArrayList<>();
            for (String sku : params.skusList) {
                details.add(plainSkuDetails(sku, params.skuType));
            }
        }
        List<SkuDetails> answered = details;
        mainHandler.post(() -> listener.onSkuDetailsResponse(answer, answered));
    }

    private static final String PLAIN_PRICE = "$1.99";
    private static final long PLAIN_PRICE_MICROS = 1990000L;
    private static final String PLAIN_CURRENCY = "USD";

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }
}
