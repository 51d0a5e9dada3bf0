/*
 * Holds the user's purchases as the billing service reports them, and derives the unlock state and
 * the coupon-specific product ids. updatePurchases stores the first non-ads purchase and the
 * no-ads flag. Only when either one differs does it mark a change pending and dispatch
 * onSubscriptionChange, and applyPendingSubscriptionChange clears that mark. Each new instance
 * becomes current in the companion.
 */
package yo.lib.mp.model.billing

import billing.Purchase
import rs.lib.mp.event.Signal

/**
 * What the user has bought, as the billing service last reported it. A change of the current
 * purchase is dispatched on [onSubscriptionChange] and stays pending until
 * applyPendingSubscriptionChange().
 */
class BillingModel {
    val onSubscriptionChange = Signal<Any?>()

    /**
     * The purchase that unlocks the app; null when there is none.
     */
    var purchase: Purchase? = null
        private set

    var isSubscriptionChangePending = false
        private set

    /**
     * True once the billing service has reported the purchases at least once.
     */
    var werePurchasesUpdated = false
        private set

    /**
     * Set when the app is unlocked for everyone while payments are not possible.
     */
    var isUnlockedForPeople = false
        set(value) {
            if (field == value) return
            field = value
            onSubscriptionChange.dispatch(null)
        }

    var hasUserTriedIntroductorySubscription = false

    val isUnlimitedSubscribed: Boolean
        get() = purchase != null

    /**
     * True when the reported purchases hold the removal of ads.
     */
    var isNoAdsPurchased = false
        private set

    /**
     * A coupon the user entered; null when there is none. It selects the coupon's variant of each
     * product.
     */
    var coupon: String? = null
        private set

    val monthlySku: String
        get() = withCoupon(MONTHLY_SKU)

    val yearlySku: String
        get() = withCoupon(YEARLY_SKU)

    val lifetimeSku: String
        get() = withCoupon(LIFETIME_SKU)

    /**
     * Blank text clears the coupon.
     */
    fun setCoupon(text: String?) {
        // For example, "  Spring " becomes "spring"; blank or null text clears the coupon.
        coupon = text?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
    }

    private fun withCoupon(sku: String): String {
        val coupon = coupon ?: return sku
        // For example, coupon "spring" makes yearlySku "unlimited_yearly_spring".
        return sku + "_" + coupon
    }

    /**
     * Takes the purchases the billing service reports; the first one other than the removal of
     * ads unlocks the app.
     */
    fun updatePurchases(purchases: List<Purchase>) {
        werePurchasesUpdated = true
        // For example, purchases no_ads and unlimited_yearly give noAds true and the yearly one as
        // purchase; list order decides which non-ads purchase wins.
        val noAds = purchases.any { it.sku == NO_ADS_SKU }
        val next = purchases.firstOrNull { it.sku != NO_ADS_SKU }
        // An unchanged report returns here, so werePurchasesUpdated is its only effect.
        if (next == purchase && noAds == isNoAdsPurchased) return
        isNoAdsPurchased = noAds
        purchase = next
        isSubscriptionChangePending = true
        onSubscriptionChange.dispatch(null)
    }

    fun applyPendingSubscriptionChange() {
        isSubscriptionChangePending = false
    }

    /**
     * Placed after all property initializers, which Kotlin runs in order, so the instance is fully
     * set up when it becomes current.
     */
    init {
        current = this
    }

    companion object {
        const val MONTHLY_SKU = "unlimited_monthly"
        const val YEARLY_SKU = "unlimited_yearly"
        const val LIFETIME_SKU = "unlimited_lifetime"
        const val NO_ADS_SKU = "no_ads"

        /**
         * The last billing model made: the one the app runs on.
         */
        @JvmStatic
        var current: BillingModel? = null
            private set
    }
}
