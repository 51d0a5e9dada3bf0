/*
 * Plain holders for a product's offers: each offer's pricing phases, and each phase's price text,
 * amount in micros and currency code.
 */
package billing

/**
 * One offer of a product and the pricing phases it goes through.
 */
class OfferDetails(val pricingPhases: PricingPhases)

class PricingPhases(val list: List<PricingPhase>)

class PricingPhase(val formattedPrice: String, val priceAmountMicros: Long, val priceCurrencyCode: String)
