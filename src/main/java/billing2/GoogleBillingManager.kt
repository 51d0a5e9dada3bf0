/*
 * Connects to Google Play Billing, reads the user's purchases and product or sku details, and
 * launches purchase flows. Every operation that needs the store first goes through startSetup,
 * which starts at most one connection at a time, queues callbacks and runs them all with the
 * setup's response code. Purchase queries chain through the PurchasesResponseListener fields,
 * which post results to the main thread and end in onPurchasesUpdated. onPurchasesUpdated verifies
 * each purchase, acknowledges new ones, adds them to purchaseHistory and fires changeEvent.
 * SkuQueryTask fetches product or sku details and upserts them into productDetailsList or
 * skuDetailsList, which the purchase flows later read.
 */
package billing2

import android.content.Intent
import android.util.Log
import androidx.activity.ComponentActivity
import billing.BillingApi
import billing.ProductDetailsApi
import billing.SkuDetailsWrapper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import i18n.Localizer
import report.ErrorReporter
import rs.lib.mp.RsError
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.task.Task
import app.billing.BillingLauncher
import system.SystemContext
import app.util.AppContext
import app.util.mainThreadPool
import app.util.nowMillis
import billing.SkuItem
import rs.lib.mp.event.EventSource
import yo.lib.mp.model.billing.BillingModel
import java.io.IOException

/**
 * Registered as the billing client's listener, so results of launched purchase flows arrive in
 * onPurchasesUpdated, the same handler the purchase queries below feed.
 */
class GoogleBillingManager : PurchasesUpdatedListener, BillingLauncher {

    companion object {
        private const val TAG = "GoogleBillingManager"
    }

    /**
     * Receives the response code of a connection attempt: OK at once when the client is already
     * ready, otherwise the code from onBillingSetupFinished.
     */
    private interface SetupCallback {
        fun onSetupFinished(responseCode: Int)
    }

    override val changeEvent = EventDispatcher<Any?>()
    /**
     * Callbacks waiting on the running connection attempt; replaced with an empty list after each
     * setup result, so a queued callback runs once per attempt.
     */
    private var pendingCallbacks = ArrayList<SetupCallback?>()
    /**
     * Filled by onPurchasesUpdated with verified purchased items and cleared only in
     * onQueryInventorySuccess.
     */
    override val purchaseHistory: MutableList<billing.Purchase> = mutableListOf()
    override val skuDetailsList = mutableListOf<SkuDetailsWrapper>()
    override val productDetailsList = mutableListOf<ProductDetailsApi>()
    /**
     * Starts as SERVICE_DISCONNECTED and is overwritten with each setup's response code.
     */
    private var lastResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED

    override val isReady: Boolean
        get() = billingClient.isReady

    override val stateEvent: EventSource<Any?>
        get() = changeEvent

    override val productList: List<ProductDetailsApi>
        get() = productDetailsList

    override val subscriptions: List<SkuItem>
        get() = skuDetailsList

    override val purchaseList: List<billing.Purchase>
        get() = purchaseHistory

    /**
     * Connecting reads the purchases; disconnecting ends the connection to the store.
     */
    override fun setConnected(connected: Boolean) {
        // Connecting goes through startSetup, so it may open the connection before querying;
        // disconnecting does not clear any cached lists.
        if (connected) {
            refreshPurchases(false)
        } else {
            billingClient.endConnection()
        }
    }

    /**
     * The token of the first offer of [productId]; null when its details were not queried.
     */
    override fun queryProduct(productId: String): String? =
        productDetailsList.firstOrNull { it.id == productId }?.offerToken

    /**
     * Reads the purchases again, and returns the task that reads the details of the subscriptions
     * the app sells; the task's error, if any, is added to [errors].
     */
    override fun queryPurchases(refresh: Boolean, errors: ArrayList<String>): Task {
        refreshPurchases(refresh)
        // Throws IllegalStateException with this message when no BillingModel exists, after the
        // purchase refresh has already been started.
        val model = checkNotNull(BillingModel.current) { "BillingModel is not created" }
        val task = createQueryTask(true, arrayListOf(model.monthlySku, model.yearlySku))
        // The listener runs only when the task finishes, which may be after this method returns,
        // so errors is filled later, not by the time the caller gets the task.
        task.onFinishSignal.addOnce { e -> e.task.error?.let { errors.add(it.toString()) } }
        return task
    }

    /**
     * Play Billing has no test mode in the app: the store itself gives licence testers test
     * purchases.
     */
    override fun setTestMode(testMode: Boolean) {
    }


    /**
     * Queries purchases only after a setup that returns OK; on any other code nothing is queried
     * and no event is dispatched.
     */
    override fun refreshPurchases(forceRefresh: Boolean) {
        startSetup(object: GoogleBillingManager.SetupCallback {
            override fun onSetupFinished(responseCode: Int) {
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    queryPurchases()
                }
            }

        })

    }

    /**
     * Builds the store's subscription-management address with skuId and this app's package name as
     * query parameters.
     */
    override fun getManageSubscriptionUrl(skuId: String) = "https://play.google.com/store/account/subscriptions?sku=$skuId&package=${AppContext.context.packageName}"

    override fun handleActivityIntent(intent: Intent?) {
        // noop
    }

    override fun handleResult(intent: Intent) {
        // noop
    }

    /**
     * The returned task is not started here, and it always queries the "subs" product type for the
     * given ids.
     */
    override fun createQueryTask(purchaseType: Boolean, productIds: ArrayList<String>): Task {
        return SkuQueryTask(this, "subs", productIds)
    }

    /**
     * Uses the SkuDetails flow; when the client isn't ready it connects first and launches only if
     * setup returns OK, otherwise nothing is launched.
     */
    override fun launchFlow(activity: ComponentActivity, planIndex: Int, skuId: String, oldSkuId: String?,
                            billingType: String) {
        runWhenReady(object : Runnable {
            override fun run() {
                launchInAppFlow(skuId, oldSkuId, activity)
            }
        })
    }

    override fun launchPurchaseFlow(activity: ComponentActivity, productDetails: ProductDetailsApi, planIndex: Int,
                                    oldPlanId: String?) {
        // Throws ClassCastException unless productDetails is a GoogleProductDetails.
        val d = (productDetails as GoogleProductDetails).productDetails
        // planIndex selects the offer: an index outside the offer list throws from get, and a
        // product with no subscription offers fails with IllegalStateException.
        val offerToken = d.subscriptionOfferDetails?.get(planIndex)?.offerToken ?: error("Required value was null.")
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(d)
                .setOfferToken(offerToken)
                .build()
        )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList).apply {
                // With an old purchase token the flow replaces that subscription and charges the
                // prorated price; without one it is a plain new purchase.
                oldPlanId?.let {
                    setSubscriptionUpdateParams(
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldPurchaseToken(it)
                            .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_PRORATED_PRICE)
                            .build()
                    )
                }
            }.build()

        // The params are built before connecting, so a failed setup simply discards them.
        runWhenReady { launchBillingFlow(activity, billingFlowParams) }
    }

    /**
     * check throws IllegalStateException while the service is disconnected; OK selects the
     * ProductDetails path in callers, and any other code selects the SkuDetails path.
     */
    override fun isSubscriptionQuery(): Boolean {
        val responseCode = billingClient.isFeatureSupported("fff").responseCode
        check(responseCode != BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
        return responseCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * Handler to billing updates
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // Only an OK result reaches the dispatch at the end; cancelled and unknown codes return
        // without notifying listeners.
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                for (nativePurchase in purchases) {
                    // Purchases whose signature fails verification are reported and not added to
                    // purchaseHistory.
                    if (verifyPurchase(nativePurchase.originalJson, nativePurchase.signature)) {
                        Log.d(TAG, "Got a verified purchase: " + nativePurchase)
                        // Pending purchases (allowed by enablePendingPurchases) pass verification
                        // but are neither acknowledged nor added.
                        if (nativePurchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            // The acknowledgement runs asynchronously and its result is not
                            // inspected, so the purchase is added whether or not it succeeds.
                            if (!nativePurchase.isAcknowledged) {
                                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(nativePurchase.purchaseToken)
                                    .build()
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams) {billingResult ->

                                }
                            }
                            val purchaseWrapper = billing.Purchase(nativePurchase.originalJson, nativePurchase.signature)
                            // Only the first product of the purchase is kept as its sku; an empty
                            // product list throws NoSuchElementException.
                            val productId = nativePurchase.products.first()
                            purchaseWrapper.sku = productId
                            // Appended without looking for an earlier entry, so a purchase
                            // delivered twice appears twice.
                            purchaseHistory.add(purchaseWrapper)
                        }
                    } else {
                        Log.i(TAG, "Got a nativePurchase: " + nativePurchase + "; but signature is bad. Skipped.")
                        // The report carries the first sku and the order id so the rejected
                        // purchase can be identified.
                        ErrorReporter.Log2.apply {
                            putString("sku", nativePurchase.skus[0])
                            putString("orderId", nativePurchase.orderId)
                            send(SecurityException("Signature is bad"))
                        }
                    }
                }
            }
        } else if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping")
            return
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + result.responseCode)
            return
        }
        // Dispatched with null after every OK result, even a null or empty list, so listeners
        // re-read purchaseList rather than a payload.
        changeEvent.dispatch(null)
    }


    /**
     * Runs the runnable on the calling thread when ready; otherwise it runs later from the setup
     * result, and only if that result is OK.
     */
    private fun runWhenReady(runnable: Runnable) {
        if (billingClient.isReady) {
            runnable.run()
        } else {
            startSetup(RunWhenReadyCallback(runnable))
        }
    }

    /*** PurchaseFlow ***/

    private fun launchInAppFlow(skuId: String, oldSkuId: String?, activity: ComponentActivity) {
        Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? ")

        // indexOfSku returns -1 when the sku's details were not loaded by an earlier SkuQueryTask;
        // that case ends in IllegalStateException after skuId and the list are put into the
        // report.
        val skuPos = BillingApi.indexOfSku(skuDetailsList, skuId)
        if (skuPos == -1) {
            ErrorReporter.Log2.apply {
                putString("skuId", skuId)
                putString("mySkuDetailsList", skuDetailsList.toString())
                throw IllegalStateException("skuId not found in mySkuDetailsList")
            }
        }
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails((skuDetailsList[skuPos] as GoogleSkuDetails).skuDetails)
            .apply {
                // oldSkuId is passed as the old purchase token, so the new subscription replaces
                // it immediately at a prorated charge.
                if (oldSkuId != null) {
                    setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldSkuPurchaseToken(oldSkuId)
                        .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE)
                        .build())
                }
            }
            .build()

        // This code only says whether the flow could start; the purchase outcome arrives later in
        // onPurchasesUpdated.
        val responseCode = billingClient.launchBillingFlow(activity, flowParams).responseCode
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            ErrorReporter.Log2.apply {
                putInt("responseCode", responseCode)
                // ITEM_ALREADY_OWNED gets an extra cause field; every non-OK code is reported.
                if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                    putString("cause", "item already owned")

                send(IllegalStateException("launchBillingFlow failed"))
            }
        }
    }

    /**
     * The ProductDetails counterpart of launchInAppFlow's launch and report, without a sku lookup.
     */
    private fun launchBillingFlow(activity: ComponentActivity, flowParams: BillingFlowParams) {

        val responseCode = billingClient.launchBillingFlow(activity, flowParams).responseCode
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            ErrorReporter.Log2.apply {
                putInt("responseCode", responseCode)
                if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                    putString("cause", "item already owned")
                send(IllegalStateException("launchBillingFlow failed"))
            }
        }
    }


    /**
     * A setup that does not return OK drops the runnable without reporting.
     */
    private class RunWhenReadyCallback(private val runnable: Runnable) : SetupCallback {
        override fun onSetupFinished(responseCode: Int) {
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                runnable.run()
            }
        }
    }

    /**
     * Built when the manager is constructed; the properties declared above use it only inside
     * getters and methods, which run after construction.
     */
    private val billingClient = BillingClient.newBuilder(SystemContext.requireInstance.context)
        .enablePendingPurchases()
        .setListener(this)
        .build()

    /**
     * Single-flight connection: two calls before setup finishes queue two callbacks, call
     * startConnection once, and both callbacks get the same response code.
     */
    private fun startSetup(callback: SetupCallback) {
        Log.d(TAG, "Starting setup.")

        if (billingClient.isReady) {
            callback.onSetupFinished(BillingClient.BillingResponseCode.OK)
            return
        }

        pendingCallbacks.add(callback)

        // While a connection is in progress, later callers are only queued.
        if (setupInProgress) {
            return
        }

        setupInProgress = true

        billingClient.startConnection(setupListener)
    }

    /**
     * True from startConnection until onBillingSetupFinished.
     */
    private var setupInProgress = false

    /**
     * A lost connection triggers nothing here; the next startSetup reconnects because isReady is
     * then false.
     */
    private val setupListener = object : BillingClientStateListener {
        override fun onBillingServiceDisconnected() {
            // noop
        }

        override fun onBillingSetupFinished(billingResult: BillingResult) {
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            // Cleared before the callbacks run, so the next startSetup after a failed setup starts
            // a new connection instead of waiting.
            setupInProgress = false
            Log.d(TAG, "Setup finished. Response code: $responseCode, debugMessage: $debugMessage")
            lastResponseCode = responseCode

            // Each queued callback gets the same code; checkNotNull throws if a null was queued.
            for (i in 0 until pendingCallbacks.size) {
                val callback = checkNotNull(pendingCallbacks[i])
                callback.onSetupFinished(responseCode)
            }

            pendingCallbacks = ArrayList()
        }
    }


    /*** Private Logic to initialize BillingManager ***/
    init {
        Log.d(TAG, "Creating Billing client.")
    }

    /**
     * Set at construction, so the elapsed times logged below count from when the manager was
     * created, not from the query.
     */
    val startTime: Long = nowMillis()
    /**
     * Raw store purchases gathered by the query listeners on the main thread and passed as a whole
     * to onPurchasesUpdated.
     */
    val purchases = mutableListOf<Purchase>()
    private val inAppPurchasesListener = PurchasesResponseListener { queryResult, purchasesList ->
        Log.i(TAG, "Querying purchases elapsed time: " + (nowMillis() - startTime) + "ms")
        // Posted to the main thread, so the add happens after this listener has moved on, and even
        // when the query failed.
        mainThreadPool.post {
            purchases.addAll(purchasesList)
        }
        if (queryResult.responseCode != BillingClient.BillingResponseCode.OK) {
            return@PurchasesResponseListener
        }
        // If we support subscriptions, we have to query them now. Otherwise,
        // we've already done refreshing the inventory.
        if (areSubscriptionsSupported2()) {
            // When subscriptions are supported, the subscription query follows the in-app one, and
            // its listener delivers the combined list.
            billingClient.queryPurchasesAsync("subs", subsPurchasesListener)
        } else {
            mainThreadPool.post {
                onQueryInventorySuccess(queryResult)
            }
        }
    }
    /**
     * OK results go to onPurchasesUpdated on the main thread; SERVICE_DISCONNECTED is ignored
     * without a report, and other codes are logged and reported.
     */
    private val subsPurchasesListener = PurchasesResponseListener { queryResult, purchasesList ->
        Log.i(TAG, "Querying subscriptions result code: " + queryResult.responseCode)

        if (queryResult.responseCode == BillingClient.BillingResponseCode.OK) {
            mainThreadPool.post {
                purchases.addAll(purchasesList)
                // Runs after the append in the same posted block, so onPurchasesUpdated sees the
                // purchases from this query.
                onPurchasesUpdated(queryResult, purchases)
            }
        } else if (queryResult.responseCode != BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            Log.e(TAG, "Got an error response trying to query subscription purchases")
            ErrorReporter.Log2.apply {
                putInt("responseCode", queryResult.responseCode)
                putString("Purchases and subscriptions elapsed time", (nowMillis() - startTime).toString() + "ms")
                send(RuntimeException("Got an error response trying to query subscription purchases"))
            }
        }
    }



    // Queries subscriptions or in-app purchases, depending on what the client supports
    private fun queryPurchases() {
        // Called only after an OK setup; isSubscriptionQuery throws if the service has
        // disconnected meanwhile.
        if (isSubscriptionQuery()) {
            val params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
            billingClient.queryPurchasesAsync(params, subsPurchasesListener)
        } else {
            // Starts the chain through inAppPurchasesListener, which may go on to query
            // subscriptions.
            billingClient.queryPurchasesAsync("inapp", inAppPurchasesListener)
        }
    }

    /**
     * Handles the result of a successful purchase inventory query
     */
    private fun onQueryInventorySuccess(result: BillingResult) {

        // Reached only from inAppPurchasesListener when subscriptions are not supported;
        // purchaseHistory is then rebuilt from purchases.
        Log.d(TAG, "Query inventory was successful.")
        // clear the current purchase list
        purchaseHistory.clear()
        onPurchasesUpdated(result, purchases)
    }

    /*** SkuDetails ***/

    private class SkuQueryTask(private var manager: GoogleBillingManager,
                       private val itemType: String, private val productsList: List<String>) : Task() {

        /**
         * Starting connects first; the task finishes only through done or errorFinish, called from
         * the setup callback or the result handlers.
         */
        override fun doStart() {
            manager.startSetup(setupCallback)
        }

        /**
         * A cancelled task ignores the setup result; a failed setup ends the task with a
         * "noConnection" error carrying the response code.
         */
        private val setupCallback = object : SetupCallback {
            override fun onSetupFinished(responseCode: Int) {
                if (isCancelled) {
                    return
                }
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    errorFinish(RsError("noConnection", Localizer.translate("No connection")).apply {
                        internalMessage = "responseCode=$responseCode, connection error"
                    })
                    return
                }


                // The ProductDetails query is used when the feature check answers OK, otherwise
                // the SkuDetails query.
                if (manager.isSubscriptionQuery()) {
                    queryProductDetails()
                } else {
                    querySkuDetails()
                }
            }
        }

        /**
         * One product entry per id, all with this task's type; the details callback is passed on
         * to onProductDetailsResult.
         */
        private fun queryProductDetails() {
            val productList = mutableListOf<QueryProductDetailsParams.Product>()
            for(p in productsList) {
                val product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(p)
                    .setProductType(itemType)
                    .build()
                productList.add(product)
            }
            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
            manager.billingClient.queryProductDetailsAsync(queryProductDetailsParams) {
                    billingResult,
                    productDetailsList ->
                onProductDetailsResult(billingResult, productDetailsList)
            }

        }

        private fun querySkuDetails() {
            val params = SkuDetailsParams.newBuilder()

            // Only the subscription type maps to a sku type; any other itemType throws
            // IllegalStateException before a query is made.
            val skuType = when(itemType) {
                BillingClient.ProductType.SUBS -> BillingClient.SkuType.SUBS
                else -> error("Check failed.")
            }

            params.setSkusList(productsList).setType(skuType)
            manager.billingClient.querySkuDetailsAsync(params.build()) { result, list -> onSkuDetailsResult(result, list) }
        }

        /**
         * Posted to the main thread so the list update and task completion happen there;
         * cancellation is checked again because it may occur while the query runs.
         */
        private fun onSkuDetailsResult(result: BillingResult, skuDetailsList: List<SkuDetails>?) {
            mainThreadPool.post {
                val responseCode = result.responseCode
                if (isCancelled) {
                    return@post
                }
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    errorFinish(RsError("error", Localizer.translate("error")).apply {
                        internalMessage = "responseCode=$responseCode"
                    })
                    return@post
                }
                manager.addSkuDetails(skuDetailsList)
                done()
            }
        }

        /**
         * Same handling as onSkuDetailsResult for product details: cancelled tasks stop, non-OK
         * codes end in an error, OK upserts and finishes.
         */
        private fun onProductDetailsResult(result: BillingResult, productDetailsList: List<ProductDetails>) {
            mainThreadPool.post {
                val responseCode = result.responseCode
                if (isCancelled) {
                    return@post
                }
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    errorFinish(RsError("error", Localizer.translate("error")).apply {
                        internalMessage = "responseCode=$responseCode"
                    })
                    return@post
                }
                manager.addProductDetails(productDetailsList)
                done()
            }
        }


    }

    /**
     * Upserts by id: a list [A, B] merged with [B', C] becomes [A, B', C], replacing B in place.
     * Null input changes nothing.
     */
    private fun addProductDetails(newDetailsList: List<ProductDetails>?) {
        if (newDetailsList == null) {
            return
        }
        for (productDetails in newDetailsList) {
            val wrapper: ProductDetailsApi = GoogleProductDetails(productDetails)
            val id = wrapper.id
            // Linear search, so the first entry with a matching id is the one replaced.
            val productDetailsIndex = productDetailsList.withIndex().firstOrNull { it.value.id == id }
            if (productDetailsIndex != null) {
                productDetailsList[productDetailsIndex.index] = wrapper
            } else {
                productDetailsList.add(wrapper)
            }
        }
    }

    /**
     * The same upsert, keyed by sku, where indexOfSku returning -1 means absent. Null input changes
     * nothing.
     */
    private fun addSkuDetails(newDetailsList: List<SkuDetails>?) {
        if (newDetailsList == null) {
            return
        }
        for (skuDetails in newDetailsList) {
            val wrapper: SkuDetailsWrapper = GoogleSkuDetails(skuDetails)
            val sku = wrapper.sku
            val skuDetailsIndex  = BillingApi.indexOfSku(skuDetailsList, sku)
            if (skuDetailsIndex != -1) {
                skuDetailsList[skuDetailsIndex] = wrapper
            } else {
                skuDetailsList.add(wrapper)
            }
        }
    }

    /*** Signature Verification ***/
    private fun verifyPurchase(signedData: String, signature: String): Boolean {

        // Base64-encoded public key used to verify purchase signatures
        val base64Key = "YOUR_BASE64_PUBLIC_KEY"
        // Guard against a key that was never filled in
        if (base64Key.contains("CONSTRUCT_YOUR")) {
            throw RuntimeException("Please update your app's public key at: "
                    + "BASE_64_ENCODED_PUBLIC_KEY")
        }

        // An IOException is logged and counts as not verified, which sends the purchase down the
        // bad-signature path; other exceptions propagate.
        return try {
            return SignatureVerifier.verify(base64Key, signedData, signature)
        } catch (e: IOException) {
            Log.e(TAG, "Got an exception trying to validate a purchase: $e")
            false

        }

    }

    /**
     * Checks if subscriptions are supported for current client
     */
    fun areSubscriptionsSupported2(): Boolean {
        // Any non-OK code, including disconnection, is logged and gives false, which sends
        // inAppPurchasesListener straight to onQueryInventorySuccess.
        val responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: $responseCode")
        }
        return responseCode == BillingClient.BillingResponseCode.OK
    }

}
