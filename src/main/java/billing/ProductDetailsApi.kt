/*
 * A store product and its offers; selectOffer takes the first offer's first pricing phase, or
 * null.
 */
package billing

interface ProductDetailsApi {
    val id: String

    fun getOffers(): List<OfferDetails>?

    val offerToken: String?

    companion object {
        fun selectOffer(productDetails: ProductDetailsApi): PricingPhase? {
            return productDetails.getOffers()?.firstOrNull()?.pricingPhases?.list?.firstOrNull()
        }
    }
}
