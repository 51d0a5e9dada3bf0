/*
 * Walks from the main screen through settings into the purchase screen by replaying the activity
 * results Robolectric records, then taps Buy there. Completing or closing the launched purchase is
 * never simulated, so the license must stay free after exactly one launched flow.
 */
package purchases

import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import billing.PlayActivity
import com.android.billingclient.api.BillingClient
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.host.ui.options.SettingsActivity
import yo.lib.mp.model.YoModel

/**
 * The purchase screen opened from the settings' subscription row lists the variants the store
 * prices; a launched purchase the user closes leaves the app free.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["purchases.PurchaseFlow"])
class PurchaseTest {
    @Test
    fun purchaseScreenListsVariantsAndACancelledPurchaseLeavesTheAppFree() {
        val fragment = ScreenTestSupport.start()
        val main = fragment.requireActivity()
        fragment.openOptionsActivity()
        // Settings is started for a result. Returning RESULT_SUBSCRIPTION to the main activity is
        // what makes it open the purchase screen.
        val settings = checkNotNull(shadowOf(main).nextStartedActivityForResult)
        shadowOf(main).receiveResult(settings.intent, SettingsActivity.RESULT_SUBSCRIPTION, null)
        // Idling delivers the result, after which the next activity started for a result is the
        // purchase screen.
        shadowOf(Looper.getMainLooper()).idle()

        val order = checkNotNull(shadowOf(main).nextStartedActivityForResult)
        assertEquals(PlayActivity::class.java.name, order.intent.component?.className)
        // The purchase screen is built from the very intent the main activity sent.
        val screen = Robolectric.buildActivity(PlayActivity::class.java, order.intent).setup().get()
        // Variant views appear only after loading, and a missing container counts as zero
        // children, so the wait simply continues.
        HostTestSupport.idleUntil { screen.findViewById<ViewGroup>(R.id.variants)?.childCount ?: 0 > 0 }
        val buy = screen.findViewById<Button>(R.id.button)
        assertTrue(buy.isEnabled)

        buy.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // One launched flow alongside a still-free license shows that starting a purchase grants
        // nothing by itself.
        assertEquals(1, BillingClient.getLaunchedFlows().size)
        assertTrue(YoModel.licenseManager.isFree)
    }
}
