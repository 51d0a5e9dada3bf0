package billing

import rs.lib.mp.event.EventSource
import rs.lib.mp.task.Task

interface BillingApi {

    val isReady: Boolean

    val stateEvent: EventSource<Any?>

    val productList: List<ProductDetailsApi>?

    val subscriptions: List<SkuItem>

    val purchaseList: List<Purchase>

    fun setConnected(connected: Boolean)

    /**
     * Returns a String or null; what the string holds depends on the implementation.
     */
    fun queryProduct(productId: String): String?

    fun queryPurchases(refresh: Boolean, errors: ArrayList<String>): Task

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
