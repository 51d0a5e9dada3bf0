/*
 * Holds the texts, prices and picker state of one row. The screen fills the mutable fields and
 * reads duration, summary and oldPrice, which are derived from them on each read.
 */
package subscription

/**
 * One row of the purchase picker: a period with its texts and prices.
 */
class SubscriptionVariant(val period: SubscriptionPeriod) {
    var title: String? = null
    var subtitle: String? = null
    var description: String? = null

    /**
     * The price the user pays now.
     */
    var price: String? = null

    /**
     * The regular price; it differs from [price] while an introductory offer runs.
     */
    var fullPrice: String? = null

    /**
     * A new row starts unpicked and pickable.
     */
    var isSelected = false
    var isEnabled = true

    /**
     * The row's headline: its period.
     */
    val duration: String?
        get() = title

    val summary: String?
        get() = subtitle

    /**
     * The regular price, shown struck through, when it differs from the price paid now; empty
     * otherwise.
     */
    val oldPrice: String
        get() {
            // fullPrice is copied to a local so the null check can smart-cast a mutable property.
            val full = fullPrice
            // A price of 0.99 with fullPrice 4.99 shows 4.99; equal prices, or a null or empty
            // fullPrice, give an empty string.
            return if (full.isNullOrEmpty() || full == price) "" else full
        }

    override fun toString(): String = "SubscriptionVariant(period=$period, price=$price, fullPrice=$fullPrice, selected=$isSelected)"
}
