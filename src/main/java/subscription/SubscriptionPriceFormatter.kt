/*
 * Turns a monthly and a yearly price in micros into the localized discount label for the yearly
 * offer.
 */
package subscription

import i18n.Localizer
import kotlin.math.roundToLong

object SubscriptionPriceFormatter {
    /**
     * What a yearly price saves against twelve monthly payments, in whole percent: a month at
     * 1.00 and a year at 6.00 give "50% off". The monthly amount must not be 0.
     */
    fun formatDiscount(monthPriceMicros: Long, yearPriceMicros: Long): String {
        require(monthPriceMicros != 0L) { "monthPriceMicros is 0" }
        // Multiplying by 12.0 makes the sum a Double, so large micros amounts cannot overflow Long
        // and the fraction survives until rounding.
        val twelveMonths = monthPriceMicros * 12.0
        // A year dearer than twelve months gives a negative percent, e.g. 1.00 and 13.00 give -8.
        val percent = ((twelveMonths - yearPriceMicros) * 100.0 / twelveMonths).roundToLong()
        return Localizer.format("{0}% off", percent)
    }
}
