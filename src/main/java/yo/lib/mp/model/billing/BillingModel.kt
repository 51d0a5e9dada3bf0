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
     * Takes the purchases the billing service reports; the first one unlocks the app.
     */
    fun updatePurchases(purchases: List<Purchase>) {
        werePurchasesUpdated = true
        val next = purchases.firstOrNull()
        if (next == purchase) return
        purchase = next
        isSubscriptionChangePending = true
        onSubscriptionChange.dispatch(null)
    }

    fun applyPendingSubscriptionChange() {
        isSubscriptionChangePending = false
    }

    init {
        current = this
    }

    companion object {
        /**
         * The last billing model made: the one the app runs on.
         */
        @JvmStatic
        var current: BillingModel? = null
            private set
    }
}
