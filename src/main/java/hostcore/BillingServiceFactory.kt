/*
 * Builds a new GoogleBillingManager, returned as a BillingApi, on each call.
 */
package hostcore

import billing.BillingApi
import billing2.GoogleBillingManager

/**
 * Makes the billing service of the free edition: Play Billing.
 */
class BillingServiceFactory {
    fun createBillingService(): BillingApi = GoogleBillingManager()
}
