package billing

/**
 * One product the store sells, by its sku.
 */
class SkuItem(val sku: String)
