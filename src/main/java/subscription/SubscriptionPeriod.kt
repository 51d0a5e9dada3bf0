/*
 * Names the three periods that one payment of a subscription can cover.
 */
package subscription

/**
 * How long one payment lasts.
 */
enum class SubscriptionPeriod {
    MONTH,
    YEAR,
    LIFETIME,
}
