/*
 * Drives SubscriptionViewModel against a BillingController backed by a scripted billing service.
 * It checks which variants are offered, what prices and texts are shown, which view events a
 * purchase or restore emits, and how errors surface. YoModel is shared across tests, so setUp
 * resets its billing state and installs a fresh controller, and tearDown disposes both. A test
 * picks the price source through isReady: not ready uses the sku details list, ready uses the
 * product offers. Restores go through the service's queryPurchases, whose task either dispatches
 * stateEvent or fails once with a queued error.
 */
package subscription

import android.os.Handler
import android.os.Looper
import app.util.AppContext
import app.util.formatCurrency
import args.ArgumentMap
import billing.BillingApi
import billing.BillingType
import billing.OfferDetails
import billing.PricingPhase
import billing.PricingPhases
import billing.ProductDetailsApi
import billing.Purchase
import billing.SkuDetails
import billing.SkuItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.lib.mp.RsError
import rs.lib.mp.event.Signal
import rs.lib.mp.task.CallbackTask
import rs.lib.mp.task.Task
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.billing.BillingController
import yo.lib.mp.model.billing.BillingModel

/**
 * The purchase picker's view model on a store that sells what the test lists and reports only the
 * purchases the test adds.
 */
@RunWith(RobolectricTestRunner::class)
class SubscriptionViewModelTest {
    private val service = TestBillingService()
    /**
     * Every view event in emission order; tests read events.last() for the latest one.
     */
    private val events = ArrayList<Any?>()
    private lateinit var viewModel: SubscriptionViewModel

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        YoModel.store = Store.PLAY_STORE
        // The controller takes the last billing model made; other tests in this JVM make their
        // own, so the app's model is made current again first.
        BillingModel::class.java.getDeclaredField("current").apply { isAccessible = true }.set(null, YoModel.billingModel)
        // Clears any coupon and purchases left by earlier tests, so each test starts with nothing
        // bought.
        YoModel.billingModel.setCoupon(null)
        YoModel.billingModel.updatePurchases(emptyList())
        YoModel.licenseManager.billingModel = YoModel.billingModel
        // Each test gets a new, started controller on its own service, replacing the one tearDown
        // cleared.
        YoModel.billingController = BillingController(service).also { it.start() }
        viewModel = SubscriptionViewModel()
        viewModel.events.add { e: Any? -> events.add(e) }
    }

    @After
    fun tearDown() {
        viewModel.dispose()
        YoModel.requireBillingController().dispose()
        // Cleared so that no later code reaches a disposed controller through YoModel.
        YoModel.billingController = null
    }

    @Test
    fun aPurchaseStartsTheStoreFlowAndOnlyAPurchaseTheStoreReportsUnlocks() {
        service.isReady = true
        // Ready, so prices come from these products; LIFETIME still appears below, although no
        // product lists it.
        service.productList = listOf(product(BillingModel.YEARLY_SKU, phase("6.00", 6_000_000)), product(BillingModel.MONTHLY_SKU, phase("1.00", 1_000_000)))
        viewModel.onViewCreated(ArgumentMap(emptyMap()))
        val state = viewModel.viewState.value
        assertEquals(listOf(SubscriptionPeriod.YEAR, SubscriptionPeriod.MONTH, SubscriptionPeriod.LIFETIME), state.variants.map { it.period })
        // Nothing is preselected on a fresh start, so the buy button stays disabled until a
        // variant is chosen.
        assertFalse(state.buyButton!!.isEnabled)

        viewModel.onVariantSelected(state.variants[0])
        assertTrue(viewModel.viewState.value.buyButton!!.isEnabled)
        viewModel.onPurchaseClick()
        // Buying the yearly sku asks the view to start the store flow as a subscription.
        assertEquals(SubscriptionViewModel.ViewEvent.PurchaseFlow(BillingModel.YEARLY_SKU, BillingType.SUBS_TYPE), events.last())

        // The store reports nothing bought: the app stays free.
        viewModel.onRestorePurchases()
        assertTrue(YoModel.licenseManager.isFree)
        // With nothing to restore, the restore button is hidden.
        assertFalse(viewModel.viewState.value.restoreButton!!.isVisible)

        // purchaseState 0 marks the order as bought, so restoring now unlocks the app and closes
        // the picker.
        service.purchases.add(Purchase("""{"orderId":"o1","productId":"${BillingModel.YEARLY_SKU}","purchaseState":0}""", "sig"))
        viewModel.onRestorePurchases()
        assertTrue(YoModel.licenseManager.isUnlimited)
        assertEquals(SubscriptionViewModel.ViewEvent.CloseEvent, events.last())
        // The bought year is no longer preselected, and buying it again is refused.
        assertFalse(viewModel.viewState.value.variants.first { it.period == SubscriptionPeriod.YEAR }.isSelected)
        assertThrows(IllegalStateException::class.java) { viewModel.onPurchaseClick() }
    }

    @Test
    fun lifetimeIsRefusedWhileSubscribedAndOutsideRuStore() {
        service.isReady = true
        // Only a monthly product is listed, yet LIFETIME is offered and can be selected.
        service.productList = listOf(product(BillingModel.MONTHLY_SKU, phase("1.00", 1_000_000)))
        viewModel.onViewCreated(ArgumentMap(emptyMap()))
        val lifetime = viewModel.viewState.value.variants.first { it.period == SubscriptionPeriod.LIFETIME }
        viewModel.onVariantSelected(lifetime)
        viewModel.onPurchaseClick()
        // With the store set in setUp, lifetime is reported as unavailable.
        assertEquals(SubscriptionViewModel.ViewEvent.BuyUnavailableEvent, events.last())

        // A monthly subscription is now both listed and bought.
        service.subscriptions = listOf(SkuItem(BillingModel.MONTHLY_SKU))
        service.purchases.add(Purchase("""{"orderId":"o2","productId":"${BillingModel.MONTHLY_SKU}","purchaseState":0}""", "sig"))
        viewModel.onRestorePurchases()
        viewModel.onPurchaseClick()
        // With a subscription active, the same click instead opens a dialog whose secondary button
        // offers to stop the subscription.
        val dialog = (events.last() as SubscriptionViewModel.ViewEvent.BuyLifetimeWhileSubscribedDialog).dialog
        assertEquals("Stop subscription", dialog.secondaryButton)
        assertNotNull(dialog.onSecondaryClick)
    }

    @Test
    fun pricesComeFromTheSkuListOrFromTheOffersWithIntroAndDiscount() {
        // Not ready: the sku list; the yearly introductory price is paid now, the regular one is
        // struck through, and the monthly equivalent shows the saving against 12 months.
        service.skuDetailsList = listOf(
            sku(BillingModel.MONTHLY_SKU, 1_000_000),
            sku(BillingModel.YEARLY_SKU, 12_000_000, intro = 6_000_000),
        )
        // Not ready, so prices are the sku strings; here these are the micros as text, so the
        // amounts read directly.
        viewModel.onViewCreated(ArgumentMap(emptyMap()))
        var byPeriod = viewModel.viewState.value.variants.associateBy { it.period }
        val year = byPeriod.getValue(SubscriptionPeriod.YEAR)
        assertEquals("6000000", year.price)
        assertEquals("12000000", year.oldPrice)
        // 50% off is 1 − 6,000,000 ÷ (12 × 1,000,000): the intro year against twelve monthly
        // payments.
        assertEquals(formatCurrency("USD", 6_000_000) + "/Month - 50% off", year.subtitle)
        assertTrue(year.description!!.contains("billed 6000000 for a 1 year subscription that will renew automatically at 12000000"))
        // There is no intro price, so nothing is struck through.
        assertEquals("", byPeriod.getValue(SubscriptionPeriod.MONTH).oldPrice)
        // No sku exists for lifetime, which gives the "?" placeholder price.
        assertEquals("?", byPeriod.getValue(SubscriptionPeriod.LIFETIME).price)

        // Ready: the product offers; two phases are the intro offer and the regular price, one
        // phase is the regular price alone.
        service.isReady = true
        service.productList = listOf(
            product(BillingModel.YEARLY_SKU, phase("3.00", 3_000_000), phase("12.00", 12_000_000)),
            product(BillingModel.MONTHLY_SKU, phase("1.00", 1_000_000)),
        )
        // retry reloads from the service, which is now ready.
        viewModel.retry()
        byPeriod = viewModel.viewState.value.variants.associateBy { it.period }
        // The first offer gives the current price and the second the struck-through one.
        assertEquals("3.00", byPeriod.getValue(SubscriptionPeriod.YEAR).price)
        assertEquals("12.00", byPeriod.getValue(SubscriptionPeriod.YEAR).oldPrice)
        assertEquals("1.00", byPeriod.getValue(SubscriptionPeriod.MONTH).price)
        // A single offer is the regular price, with nothing struck through.
        assertEquals("", byPeriod.getValue(SubscriptionPeriod.MONTH).oldPrice)
    }

    @Test
    fun saleModeOffersOnlyTheYearAndAFailedLoadShowsTheError() {
        service.skuDetailsList = listOf(sku(BillingModel.YEARLY_SKU, 12_000_000))
        // saleMode in the view arguments narrows the variants to the year.
        viewModel.onViewCreated(ArgumentMap(mapOf("saleMode" to true)))
        val state = viewModel.viewState.value
        assertEquals(listOf(SubscriptionPeriod.YEAR), state.variants.map { it.period })
        assertEquals("Regular price", state.variants[0].subtitle)
        // With one yearly sku and no intro price, the sale line reads 0%.
        assertEquals("Sale! 0% off", state.sale)

        // The queued error is used by the next queryPurchases only, which retry reaches.
        service.nextQueryError = RsError("net", "No connection", "timeout")
        viewModel.retry()
        val error = events.last() as SubscriptionViewModel.ViewEvent.ShowError
        assertEquals("No connection", error.message)
        // The RsError's second and third arguments become the user message and the internal
        // message.
        assertEquals("timeout", error.internalMessage)
        // The loader is hidden after the failure, so the view is not left loading.
        assertFalse(viewModel.viewState.value.showLoader)
    }

    /**
     * A sku whose price text is its micros; an intro of 0 means no intro and gives a null intro
     * price.
     */
    private fun sku(id: String, micros: Long, intro: Long = 0L): SkuDetails = object : SkuDetails {
        override fun getSku() = id
        override fun getPrice() = micros.toString()
        override fun getPriceAmountMicros() = micros
        override fun getPriceCurrencyCode() = "USD"
        override fun getIntroductoryPrice() = if (intro == 0L) null else intro.toString()
        override fun getIntroductoryPriceAmountMicros() = intro
    }

    private fun phase(text: String, micros: Long) = PricingPhase(text, micros, "USD")

    /**
     * Each phase becomes an offer of its own holding only that phase, and the token serves as both
     * id and offer token.
     */
    private fun product(token: String, vararg phases: PricingPhase): ProductDetailsApi = object : ProductDetailsApi {
        override fun getOffers() = phases.map { OfferDetails(PricingPhases(listOf(it))) }
        override val id = token
        override val offerToken: String = token
    }

    /**
     * A store whose products the test lists; it reports only purchases the test adds.
     */
    private class TestBillingService : BillingApi {
        /**
         * Purchases the test has reported as made; the service returns only these.
         */
        val purchases = ArrayList<Purchase>()
        /**
         * One-shot: consumed by the next queryPurchases.
         */
        var nextQueryError: RsError? = null
        override var isReady = false
        override val stateEvent: Signal<Any?> = Signal()
        override var productList: List<ProductDetailsApi>? = null
        override var subscriptions: List<SkuItem> = emptyList()
        override var skuDetailsList: List<SkuDetails> = emptyList()
        override val purchaseList: List<Purchase>
            get() = ArrayList(purchases)

        override fun setConnected(connected: Boolean) {}
        override fun queryProduct(productId: String): String? = null

        override fun queryPurchases(refresh: Boolean, errors: ArrayList<String>): Task {
            // Without a queued error, the returned task dispatches stateEvent with null when it
            // runs.
            val error = nextQueryError ?: return CallbackTask { stateEvent.dispatch(null) }
            // Cleared before the failing task is built, so a second query succeeds.
            nextQueryError = null
            return object : Task() {
                /**
                 * The task finishes with the queued error as soon as it starts.
                 */
                override fun doStart() = errorFinish(error)
            }
        }

        override fun getManageSubscriptionUrl(skuId: String) = "http://127.0.0.1/subscriptions?sku=$skuId"
    }
}
