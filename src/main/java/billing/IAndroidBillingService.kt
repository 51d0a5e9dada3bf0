package billing

/**
 * A billing service on Android; test mode lets a store's test purchases through.
 */
interface IAndroidBillingService : BillingApi {
    fun setTestMode(testMode: Boolean)
}
