/*
 * Names the two product-type strings used by the billing code.
 */
package billing

abstract class BillingType {
    companion object {
        const val INAPP_TYPE = "inapp"

        const val SUBS_TYPE = "subs"
    }
}
