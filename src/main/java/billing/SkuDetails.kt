/*
 * Store product contract: the sku, the display price and the introductory price, with amounts in
 * micros. For example, 1,990,000 micros is 1.99 in the currency.
 */
package billing

/**
 * A product the store sells, with its price as the store reports it. Amounts are in micros of
 * the currency.
 */
interface SkuDetails {
    fun getSku(): String

    /**
     * The price formatted for display, with its currency.
     */
    fun getPrice(): String?

    fun getPriceAmountMicros(): Long

    fun getPriceCurrencyCode(): String

    /**
     * The formatted introductory price; null or empty when the product has none.
     */
    fun getIntroductoryPrice(): String?

    fun getIntroductoryPriceAmountMicros(): Long
}
