/*
 * Adapts Play Billing product details to the app's product interface. The id comes from the
 * product. The offers are copied, keeping their order, into the app's offer, phase-list and phase
 * classes. The offer token is taken from the first offer.
 */
package billing2

import billing.OfferDetails
import billing.PricingPhase
import billing.PricingPhases
import billing.ProductDetailsApi
import com.android.billingclient.api.ProductDetails

/**
 * Play Billing's product details behind the app's [ProductDetailsApi]: one [OfferDetails] for each
 * subscription offer.
 */
class GoogleProductDetails(val productDetails: ProductDetails) : ProductDetailsApi {
    override val id: String
        get() = productDetails.productId

    /**
     * Null when the product has no subscription offers; otherwise one OfferDetails for each offer,
     * with the phases in the store's order.
     */
    override fun getOffers(): List<OfferDetails>? = productDetails.subscriptionOfferDetails?.map { offer ->
        OfferDetails(PricingPhases(offer.pricingPhases.pricingPhaseList.map {
            PricingPhase(it.formattedPrice, it.priceAmountMicros, it.priceCurrencyCode)
        }))
    }

    /**
     * The token of the first subscription offer; null when the product has none.
     */
    override val offerToken: String?
        get() = productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken
}
