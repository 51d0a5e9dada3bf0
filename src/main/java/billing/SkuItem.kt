package billing

/**
 * One product the store sells, by its sku. The getter keeps its own JVM name, so a subclass can
 * also be a [SkuDetails] with its getSku().
 */
open class SkuItem(@get:JvmName("getSkuItemSku") val sku: String)
