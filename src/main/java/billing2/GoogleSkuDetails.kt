/*
 * Adapts Play Billing sku details to the app's SkuDetails. The sku is passed to the wrapper at
 * construction, and each price getter reads straight from the store object.
 */
package billing2

import billing.SkuDetailsWrapper
import com.android.billingclient.api.SkuDetails

/**
 * Play Billing's sku details behind the app's [billing.SkuDetails].
 */
class GoogleSkuDetails(val skuDetails: SkuDetails) : SkuDetailsWrapper(skuDetails.sku) {
    override fun getPrice(): String? = skuDetails.price

    override fun getPriceAmountMicros(): Long = skuDetails.priceAmountMicros

    override fun getPriceCurrencyCode(): String = skuDetails.priceCurrencyCode

    override fun getIntroductoryPrice(): String? = skuDetails.introductoryPrice

    override fun getIntroductoryPriceAmountMicros(): Long = skuDetails.introductoryPriceAmountMicros

    /**
     * Delegates to the store object, so logs show the store's own description of the sku.
     */
    override fun toString(): String = skuDetails.toString()
}
