/*
 * Runs GoogleBillingManager under a BillingController on the main looper, with BillingClient's
 * test hooks supplying purchases and recording launched flows. Each test resets that test state
 * before and after, and builds a fresh BillingModel, manager and controller. It then starts the
 * controller where needed and drains the looper so the connection and purchase query finish. The
 * last test checks SignatureVerifier directly with a freshly generated RSA key pair.
 */
package billing2

import android.os.Handler
import android.os.Looper
import android.util.Base64
import androidx.activity.ComponentActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import system.SystemContext
import yo.lib.mp.model.billing.BillingController
import yo.lib.mp.model.billing.BillingModel
import java.io.IOException
import java.security.KeyPairGenerator
import java.security.Signature

/**
 * Play Billing through the app's billing controller: the store stand-in connects and reports no
 * purchases, so the app stays free; a purchase whose signature can't be checked against the app's
 * key is rejected.
 */
@RunWith(RobolectricTestRunner::class)
class GoogleBillingManagerTest {
    private lateinit var model: BillingModel
    private lateinit var manager: GoogleBillingManager
    private lateinit var controller: BillingController

    @Before
    fun setUp() {
        // SystemContext may already hold an instance from an earlier test in the same process, so
        // it is only initialized when reading it fails.
        if (runCatching { SystemContext.requireInstance }.isFailure) {
            SystemContext.initialize("test", RuntimeEnvironment.getApplication())
        }
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        // Clears the purchases and launched flows left by another test.
        BillingClient.resetTestState()
        // The model is made before the controller, and the tests read it after the controller has
        // run.
        model = BillingModel()
        manager = GoogleBillingManager()
        controller = BillingController(manager)
    }

    @After
    fun tearDown() {
        controller.dispose()
        BillingClient.resetTestState()
    }

    /**
     * Tasks and callbacks posted to the main looper only run when it is idled.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun connectingReadsNoPurchasesAndTheAppStaysFree() {
        controller.start()
        idle()
        assertTrue(manager.isReady)
        // werePurchasesUpdated shows that the query reached the model even though nothing was
        // bought.
        assertTrue(model.werePurchasesUpdated)
        assertTrue(manager.purchaseList.isEmpty())
        assertFalse(model.isUnlimitedSubscribed)
    }

    @Test
    fun aPurchaseWhoseSignatureCantBeVerifiedIsRejected() {
        val json = """{"orderId":"GPA.1","productId":"${BillingModel.YEARLY_SKU}","purchaseState":0,"purchaseToken":"t","acknowledged":true}"""
        // This purchase carries a signature that does not verify against the app's key.
        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS, Purchase(json, "c2lnbmF0dXJl"))
        controller.start()
        idle()
        // The store reported it, and the manager dropped it.
        assertEquals(1, manager.purchases.size)
        // purchases keeps what the store reported, purchaseList what the manager kept, and the
        // model gets no purchase.
        assertTrue(manager.purchaseList.isEmpty())
        assertNull(model.purchase)
    }

    @Test
    fun thePurchaseFlowLaunchesForAnOfferAndNeedsOne() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val product = GoogleProductDetails(ProductDetails("""{"productId":"${BillingModel.MONTHLY_SKU}","subscriptionOfferDetails":[
            {"offerIdToken":"offer1","pricingPhases":[{"formattedPrice":"$1.00","priceAmountMicros":1000000,"priceCurrencyCode":"USD"}]}]}"""))
        // Index 0 refers to the only offer in the product's JSON, and idling lets the launch run.
        manager.launchPurchaseFlow(activity, product, 0, null)
        idle()
        assertEquals(1, BillingClient.getLaunchedFlows().size)
        // The stand-in's sheet closes with nothing bought.
        assertTrue(manager.purchaseList.isEmpty())

        val noOffers = GoogleProductDetails(ProductDetails("""{"productId":"${BillingModel.MONTHLY_SKU}"}"""))
        // A product with no subscription offers cannot launch a flow and throws
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { manager.launchPurchaseFlow(activity, noOffers, 0, null) }
    }

    @Test
    fun onlyTheKeysOwnSignatureVerifiesAndAnUnsetKeyFails() {
        // The signature is SHA1withRSA over the data's UTF-8 bytes, and both key and signature are
        // Base64 without line wraps.
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val key = Base64.encodeToString(pair.public.encoded, Base64.NO_WRAP)
        val data = """{"orderId":"GPA.1","productId":"x"}"""
        val signature = Signature.getInstance("SHA1withRSA").run {
            initSign(pair.private)
            update(data.toByteArray())
            Base64.encodeToString(sign(), Base64.NO_WRAP)
        }
        assertTrue(SignatureVerifier.verify(key, data, signature))
        // Changing one character of the data makes the check fail, and so does an empty signature.
        assertFalse(SignatureVerifier.verify(key, data.replace("x", "y"), signature))
        assertFalse(SignatureVerifier.verify(key, data, ""))
        // A key string that cannot be read as a public key throws IOException instead of returning
        // false.
        assertThrows(IOException::class.java) { SignatureVerifier.verify("YOUR_BASE64_PUBLIC_KEY", data, signature) }
    }
}
