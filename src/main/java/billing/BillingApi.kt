package billing

import rs.lib.mp.event.EventSource
import rs.lib.mp.task.Task

interface BillingApi {

    val isReady: Boolean

    val stateEvent: EventSource<Any?>

    val productList: List<ProductDetailsApi>?

    val subscriptions: List<SkuItem>

    val purchaseList: List<Purchase>

    /**
     * The products with their store prices, as last queried; empty before that.
     */
    val skuDetailsList: List<SkuDetails>

    fun setConnected(connected: Boolean)

    /**
     * Returns a String or null; what the string holds depends on the implementation.
     */
    fun queryProduct(productId: String): String?

    fun queryPurchases(refresh: Boolean, errors: ArrayList<String>): Task

    /**
     * The store's page where the user manages (and can stop) the subscription of [skuId].
     */
    fun getManageSubscriptionUrl(skuId: String): String

    /**
     * Asks the store for the purchases again; [stateEvent] tells when they arrive.
     */
    fun requestPurchases(refresh: Boolean) {
        queryPurchases(refresh, ArrayList()).start()
    }

    /**
     * The subscription the store sells under [sku]; null when it sells none.
     */
    fun findSubscription(sku: String): SkuItem? = subscriptions.getOrNull(indexOfSku(subscriptions, sku))

    companion object {

        /**
         * Linear search by exact sku match; returns the first match, or -1 when none is found.
         */
        fun indexOfSku(list: List<SkuItem>, sku: String): Int {
            for (i in list.indices) {
                if (sku == list[i].sku) return i
            }
            return -1
        }
    }
}
