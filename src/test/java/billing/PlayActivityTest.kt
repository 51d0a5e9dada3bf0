/*
 * Drives PlayActivity under Robolectric with a BillingController wired to UnpaidStore, a
 * BillingApi that lists whatever SKUs the test sets and never reports a purchase. setUp binds the
 * main looper's thread controller, points the store, the shared billing model and the license
 * manager at one another, and starts the controller; tearDown disposes it. Each test builds the
 * activity from getOrderYoPlusIntent and reads the picker through SubscriptionViewModel and the
 * views.
 */
package billing

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import androidx.lifecycle.ViewModelProvider
import app.util.AppContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.lib.mp.event.Signal
import rs.lib.mp.task.CallbackTask
import rs.lib.mp.task.Task
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import subscription.SubscriptionPeriod
import subscription.SubscriptionViewModel
import yo.app.R
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.billing.BillingController
import yo.lib.mp.model.billing.BillingModel

/**
 * The purchase screen hosts the subscription picker: the variants the store offers are listed,
 * the first is preselected, and a picked one goes to the store's purchase flow; nothing is paid
 * until the store reports a purchase.
 */
@RunWith(RobolectricTestRunner::class)
class PlayActivityTest {
    /**
     * JUnit makes a fresh test instance for each test, so each test gets its own store and SKU
     * lists don't carry over.
     */
    private val service = UnpaidStore()

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        // The test thread is bound to a controller on the main looper and made the main controller
        // before any billing object is made.
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        YoModel.store = Store.PLAY_STORE
        // The controller takes the last billing model made; other tests make their own.
        BillingModel::class.java.getDeclaredField("current").apply { isAccessible = true }.set(null, YoModel.billingModel)
        // Starting from an empty purchase list keeps the license free unless the store reports a
        // purchase.
        YoModel.billingModel.updatePurchases(emptyList())
        YoModel.licenseManager.billingModel = YoModel.billingModel
        YoModel.billingController = BillingController(service).also { it.start() }
    }

    @After
    fun tearDown() {
        YoModel.requireBillingController().dispose()
        YoModel.billingController = null
    }

    @Test
    fun aPickedVariantGoesToThePurchaseFlowAndTheAppStaysFree() {
        // The SKUs are set before the activity is built.
        service.skuDetailsList = listOf(sku(BillingModel.YEARLY_SKU, 12_000_000), sku(BillingModel.MONTHLY_SKU, 1_000_000))
        val intent = PlayActivity.getOrderYoPlusIntent(RuntimeEnvironment.getApplication(), 0, false, false)
        val controller = Robolectric.buildActivity(PlayActivity::class.java, intent).setup()
        val activity = controller.get()
        // ViewModelProvider on the same activity returns the SubscriptionViewModel the screen
        // uses, so its state and events can be read directly.
        val viewModel = ViewModelProvider(activity).get(SubscriptionViewModel::class.java)
        val events = ArrayList<Any?>()
        viewModel.events.add { e: Any? -> events.add(e) }

        val variants = activity.findViewById<ViewGroup>(R.id.variants)
        // Two offered SKUs give three rows in the variants container.
        assertEquals(3, variants.childCount)
        assertEquals(SubscriptionPeriod.YEAR, viewModel.viewState.value.selectedVariant)

        // Row 1 is the monthly variant: clicking it moves the selection to MONTH and leaves only
        // its radio button checked.
        variants.getChildAt(1).performClick()
        assertEquals(SubscriptionPeriod.MONTH, viewModel.viewState.value.selectedVariant)
        assertEquals(listOf(false, true, false), (0 until 3).map { radioOf(variants.getChildAt(it) as ViewGroup).isChecked })
        val buy = activity.findViewById<Button>(R.id.button)
        assertTrue(buy.isEnabled)

        buy.performClick()
        // The buy button emits a PurchaseFlow event carrying the monthly SKU and the subscription
        // type; the license stays free because UnpaidStore never reports a purchase.
        assertEquals(SubscriptionViewModel.ViewEvent.PurchaseFlow(BillingModel.MONTHLY_SKU, BillingType.SUBS_TYPE), events.last())
        assertTrue(YoModel.licenseManager.isFree)
        // The activity is taken through to destroyed before tearDown disposes the billing
        // controller.
        controller.pause().stop().destroy()
    }

    @Test
    fun withNothingOfferedTheBuyButtonStaysDisabled() {
        // Here skuDetailsList keeps its empty default, so nothing is offered.
        val activity = Robolectric.buildActivity(PlayActivity::class.java,
            PlayActivity.getOrderYoPlusIntent(RuntimeEnvironment.getApplication(), 0, false, false)).setup().get()
        val buy = activity.findViewById<Button>(R.id.button)
        assertFalse(buy.isEnabled)
    }

    /**
     * Each variant row keeps its radio button as the first child of radio_container.
     */
    private fun radioOf(variant: ViewGroup) =
        variant.findViewById<ViewGroup>(R.id.radio_container).getChildAt(0) as RadioButton

    /**
     * Builds a SkuDetails whose price string is just the micros (for example 12000000 for the
     * yearly SKU), with no introductory price.
     */
    private fun sku(id: String, micros: Long): SkuDetails = object : SkuDetails {
        override fun getSku() = id
        override fun getPrice() = micros.toString()
        override fun getPriceAmountMicros() = micros
        override fun getPriceCurrencyCode() = "USD"
        override fun getIntroductoryPrice(): String? = null
        override fun getIntroductoryPriceAmountMicros() = 0L
    }

    /**
     * A store that lists what the test gives it and reports no purchases.
     */
    private class UnpaidStore : BillingApi {
        /**
         * isReady stays false and setConnected does nothing.
         */
        override var isReady = false
        override val stateEvent: Signal<Any?> = Signal()
        override var productList: List<ProductDetailsApi>? = null
        override var subscriptions: List<SkuItem> = emptyList()
        override var skuDetailsList: List<SkuDetails> = emptyList()
        override val purchaseList: List<Purchase> get() = emptyList()

        override fun setConnected(connected: Boolean) {}
        override fun queryProduct(productId: String): String? = null
        /**
         * Running the returned task only dispatches stateEvent with null, and purchaseList is
         * always empty.
         */
        override fun queryPurchases(refresh: Boolean, errors: ArrayList<String>): Task = CallbackTask { stateEvent.dispatch(null) }
        override fun getManageSubscriptionUrl(skuId: String) = "http://127.0.0.1/subscriptions?sku=$skuId"
    }
}
