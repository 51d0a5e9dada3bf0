/*
 * Supplies getSku from the sku passed to SkuItem; concrete stores provide the prices.
 */
package billing

/**
 * A store's own sku details behind the app's [SkuDetails], listed by sku.
 */
abstract class SkuDetailsWrapper(sku: String) : SkuItem(sku), SkuDetails {
    override fun getSku(): String = sku
}
