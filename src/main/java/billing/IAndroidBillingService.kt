/*
 * Contract for an Android billing service. Callers read purchases and product details from mutable
 * lists that the service fills. They learn of a re-read through changeEvent.
 */
package billing

import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.task.Task

/**
 * A billing service on Android; test mode lets a store's test purchases through.
 */
interface IAndroidBillingService : BillingApi {
    /**
     * Dispatched when the purchases have been read again.
     */
    val changeEvent: EventDispatcher<Any?>

    /**
     * The verified, made purchases the store reported.
     */
    val purchaseHistory: MutableList<Purchase>

    val productDetailsList: MutableList<ProductDetailsApi>

    fun setTestMode(testMode: Boolean)

    /**
     * Starts a new read of the purchases, after which changeEvent is dispatched.
     */
    fun refreshPurchases(forceRefresh: Boolean)

    /**
     * A task that reads the details of [productIds] into the service's lists.
     */
    fun createQueryTask(purchaseType: Boolean, productIds: ArrayList<String>): Task

    /**
     * True when the store answers product queries with product details (rather than sku details).
     */
    fun isSubscriptionQuery(): Boolean
}
