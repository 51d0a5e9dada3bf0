/*
 * Robolectric tests for the app's persistent model pieces: Options saved through Settings and read
 * back by a fresh root, the Settings string store itself, YoRemoteConfig reading provider values
 * over defaults, and LicenseManager unlocking from purchases that BillingController reports. setUp
 * points AppContext at the Robolectric application and makes the test thread the main thread
 * through an AndroidThreadController, so posted work runs only when the main looper is idled.
 * restoreOptions undoes what each test leaves in the shared Settings and in the static
 * Options.current.
 */
package yo.lib.mp.model

import android.os.Handler
import android.os.Looper
import app.util.AppContext
import billing.BillingApi
import billing.SkuDetails
import billing.ProductDetailsApi
import billing.Purchase
import billing.SkuItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import platform.Settings
import rs.lib.mp.event.EventSource
import rs.lib.mp.event.Signal
import rs.lib.mp.task.CallbackTask
import rs.lib.mp.task.Task
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import services.RemoteConfigProvider
import units.UnitManager
import yo.lib.mp.model.billing.BillingController
import yo.lib.mp.model.billing.BillingModel
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.Options

@RunWith(RobolectricTestRunner::class)
class ModelOptionsTest {

    @Before
    fun setUp() {
        // Kept so restoreOptions can put back whichever Options root was current before this test
        // made its own.
        previousOptions = Options.current
        AppContext.application = RuntimeEnvironment.getApplication()
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        // Registering the test thread as the main thread lets code that checks for or posts to the
        // main thread run here; anything posted waits until ShadowLooper idles the main looper.
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
    }

    private var previousOptions: Options? = null

    // Settings outlive a test's application, so the options saved here must not reach the tests
    // that follow, nor may the roots made here stay the app's current options.
    @After
    fun restoreOptions() {
        Settings.instance.setString("options", null)
        // The static current field is written by reflection; a null previousOptions leaves no
        // current root, and the load below is then skipped.
        Options::class.java.getDeclaredField("current").apply { isAccessible = true }.set(null, previousOptions)
        // Reloading the earlier root makes the option objects read Settings again, now that the
        // saved key is gone.
        previousOptions?.load()
    }

    @Test
    fun optionsAreSavedOnChangeAndReadBackByAFreshRoot() {
        val options = Options()
        // The load task runs before any change, so the fresh root has read Settings first; with
        // nothing stored, installVersion starts null.
        options.loadTask!!.start()
        assertNull(GeneralOptions.installVersion)
        var changes = 0
        var saves = 0
        options.onChange.add { changes++ }
        options.onSaveTaskLaunch.add { saves++ }

        // Five edits across GeneralOptions, DebugOptions and UnitManager are made before the
        // looper runs.
        GeneralOptions.installVersion = "1.0"
        GeneralOptions.markFeatureSeen("radar")
        GeneralOptions.toShowDeviceTimeZoneForHome = false
        DebugOptions.yoServerName = "android2"
        UnitManager.setUnitSystem(UnitManager.US)
        // No change event yet: change handling is posted to the main thread, so the five edits are
        // batched into one dispatch and one save once the looper idles.
        assertEquals(0, changes)
        ShadowLooper.idleMainLooper()
        assertEquals(1, changes)
        assertEquals(1, saves)

        // An explicit apply with nothing changed neither dispatches nor saves.
        options.apply()
        assertEquals(1, changes)

        // Switching to metric before the reload shows that the US value read back comes from
        // Settings, not from the live UnitManager state.
        UnitManager.setUnitSystem(UnitManager.METRIC)
        val reloaded = Options()
        // Calling load directly, rather than through the load task, reads the saved values into
        // the shared option objects.
        reloaded.load()
        assertEquals("1.0", GeneralOptions.installVersion)
        assertTrue(GeneralOptions.wasFeatureSeen("radar"))
        // A feature never marked reads as unseen.
        assertFalse(GeneralOptions.wasFeatureSeen("sale"))
        assertEquals(false, GeneralOptions.toShowDeviceTimeZoneForHome)
        assertEquals("android2", DebugOptions.yoServerName)
        assertEquals(UnitManager.US, UnitManager.unitSystem)
    }

    @Test
    fun settingsKeepStringsAndNullRemoves() {
        val settings = Settings.instance
        assertNull(settings.get("k"))
        // getString falls back to the given default while the key is absent.
        assertEquals("d", settings.getString("k", "d"))
        settings.setString("k", "v")
        assertEquals("v", settings.getString("k"))
        settings.setString("k", null)
        assertNull(settings.get("k"))
        settings.setString("n", "x")
        // A stored string that does not parse as a number makes getLong return the default, here
        // 7.
        assertEquals(7L, settings.getLong("n", 7L))
    }

    @Test
    fun remoteConfigReadsDefaultsUntilADownloadSetsValues() {
        // The default provider starts with no values, so every read falls through to the defaults
        // set below.
        val provider = RemoteConfigProvider.Default()
        val config = YoRemoteConfig(provider)
        config.start()
        var changes = 0
        config.onChange.add { changes++ }
        config.setDefaults(mapOf("ru_ads" to "true", "interstitial_timeout_sec" to "30", "root_domain" to "a.example"))
        assertTrue(config.getBoolean("ru_ads"))
        assertEquals(30L, config.getLongParameter("interstitial_timeout_sec"))
        assertEquals("a.example", config.requireString("root_domain"))
        assertNull(config.getString("missing"))
        assertFalse(config.getBoolean("missing"))
        // A key with neither a value nor a default reads as null, false or 0 from the typed
        // getters, while requireString throws instead, as checked at the end.
        assertEquals(0L, config.getLongParameter("missing"))

        provider.setValues(mapOf("ru_ads" to "false", "root_domain" to "b.example"))
        // Both change events were counted from before setDefaults, so setting the defaults and the
        // provider's values dispatched twice between them.
        assertEquals(2, changes)
        assertFalse(config.getBoolean("ru_ads"))
        assertEquals("b.example", config.getString("root_domain"))
        // A key the provider does not set keeps its default, so 30 survives.
        assertEquals(30L, config.getLongParameter("interstitial_timeout_sec"))

        try {
            config.requireString("missing")
            throw AssertionError("requireString must throw for a missing key")
        } catch (e: IllegalStateException) {
        }
    }

    @Test
    fun onlyABillingPurchaseUnlocksAndItsRemovalLocksAgain() {
        val model = BillingModel()
        val service = TestBillingService()
        val controller = BillingController(service)
        val license = LicenseManager()
        // The license sees purchases only through this model; with it removed, as the end of the
        // test shows, the app stays free.
        license.billingModel = model
        var changes = 0
        license.onChange.add { changes++ }
        // The controller starts before the license, and starting alone marks purchases as updated
        // with an empty list, without any change event.
        controller.start()
        license.start()
        assertTrue(license.isFree)
        assertTrue(model.werePurchasesUpdated)
        assertEquals(0, changes)

        service.purchases.add(Purchase("{\"orderId\":\"o1\",\"productId\":\"yearly\"}", "sig"))
        // The state event makes the controller read purchaseList again; the yearly product gives
        // unlimited use powered by a subscription and flags a pending subscription change.
        service.stateEvent.dispatch(null)
        assertTrue(license.isUnlimited)
        assertTrue(license.isSubscriptionPowered)
        assertTrue(model.isSubscriptionChangePending)
        assertEquals(1, changes)

        service.purchases.clear()
        // With the list emptied, the next state event removes the model's purchase and the license
        // goes back to free, the second change.
        service.stateEvent.dispatch(null)
        assertTrue(license.isFree)
        assertNull(model.purchase)
        assertEquals(2, changes)

        // Without a billing model nothing unlocks.
        license.billingModel = null
        assertTrue(license.isFree)
    }

    /**
     * A connected billing service whose purchases only the test adds.
     */
    private class TestBillingService : BillingApi {
        val purchases = ArrayList<Purchase>()
        override val isReady = true
        override val stateEvent: Signal<Any?> = Signal()
        override val productList: List<ProductDetailsApi>? = null
        override val subscriptions: List<SkuItem> = emptyList()
        override val purchaseList: List<Purchase>
            get() = ArrayList(purchases)
        override val skuDetailsList: List<SkuDetails> = emptyList()

        override fun setConnected(connected: Boolean) {}
        override fun queryProduct(productId: String): String? = null
        /**
         * The query task has an empty callback, so purchases reach the controller only through the
         * purchases list.
         */
        override fun queryPurchases(refresh: Boolean, errors: ArrayList<String>): Task = CallbackTask {}
        override fun getManageSubscriptionUrl(skuId: String) = "http://127.0.0.1/subscriptions?sku=$skuId"
    }
}
