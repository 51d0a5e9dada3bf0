/*
 * Exercises NativeBannerAdController against a banner view built in code under Robolectric. The
 * banner is a LinearLayout that holds the ad holder and a placeholder frame with a label, the ids
 * the assertions look up. The provider defined here loads native ads through AdMobBannerLoader and
 * binds them with AdMobNativeBinder onto views it builds itself. Loads complete only when the test
 * idles the main looper, so each test checks the views both before and after that idle.
 */
package ads

import ads.adapter.AdMobBannerLoader
import ads.adapter.AdMobNativeBinder
import ads.core.AdProvider
import ads.core.NativeAdViewHolder
import ads3.AdBuilder
import ads3.AdHolder
import ads3.AdLoaderBuilder
import ads3.AdSource
import ads3.BannerSize
import ads3.RewardedAdLoader2
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import app.landscape.holder.BannerViewHolder
import app.util.AppContext
import com.google.android.gms.ads.nativead.NativeAdView
import app.util.ContextHolder
import billing.PlayActivity
import com.my.target.common.models.IAdLoadingError
import com.my.target.nativeads.NativeAd
import geo.GeoLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import yo.app.R
import yo.lib.mp.model.ad.YoAdvertisingAccess

/**
 * A free user's native banner on the myTarget stand-in: the "Remove ads" placeholder shows until
 * the ad loads, then the ad is shown in the holder; a tap on the placeholder opens the purchase
 * screen, and a failed load keeps the placeholder. The organizer's banner item shows a native ad of
 * the app's own network.
 */
@RunWith(RobolectricTestRunner::class)
class NativeBannerAdControllerTest {
    /**
     * An activity rather than the application, so a click can start an activity that shadowOf
     * reads back.
     */
    private lateinit var context: Activity
    private lateinit var banner: View

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        // Main-thread work is posted to the main looper, where ShadowLooper.idleMainLooper runs
        // it.
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        // Each test starts on the provider below; one test replaces it with the app's primary
        // network.
        YoAdvertisingAccess.setAdvertising(MyTargetNativeProvider())
        // The banner sits on a screen, which opens the purchase screen.
        context = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Plain layouts that carry only the ids the controller's views and the assertions need.
        banner = LinearLayout(context).apply {
            addView(FrameLayout(context).apply { id = R.id.native_ad_holder })
            addView(FrameLayout(context).apply {
                id = R.id.native_banner_ad_plus_no_ads
                addView(TextView(context).apply { id = R.id.label })
            })
        }
    }

    /**
     * The banner is looked up again on every call, so the helpers always read the current views.
     */
    private fun holder() = banner.findViewById<ViewGroup>(R.id.native_ad_holder)
    private fun noAds() = banner.findViewById<View>(R.id.native_banner_ad_plus_no_ads)

    @Test
    fun aLoadedAdReplacesThePlaceholderUntilStopped() {
        val controller = NativeBannerAdController(false)
        // Binding starts the load for ad id 6590 and shows the placeholder at once, before the
        // looper has run.
        controller.bindView("6590", banner)
        assertEquals(View.VISIBLE, noAds().visibility)
        assertEquals("Remove ads", banner.findViewById<TextView>(R.id.label).text.toString())

        // Running the looper delivers the loaded ad, which hides the placeholder and puts the
        // bound ad view into the holder.
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, noAds().visibility)
        assertEquals(View.VISIBLE, holder().visibility)
        val ad = holder().getChildAt(0)
        // The bound ad is the holder's first child, with the app name and call-to-action text
        // filled in from the loaded ad.
        assertEquals("Ad 6590", ad.findViewById<TextView>(R.id.native_appname).text.toString())
        assertEquals("Open", ad.findViewById<Button>(R.id.native_cta).text.toString())
        // The rating bar stays hidden for this ad.
        assertEquals(View.GONE, ad.findViewById<RatingBar>(R.id.native_year5ratingBar).visibility)

        // Stopping the same id empties the holder and brings the placeholder back.
        controller.stop("6590")
        assertEquals(0, holder().childCount)
        assertEquals(View.VISIBLE, noAds().visibility)
        controller.dispose()
    }

    @Test
    fun aFailedLoadKeepsThePlaceholderWhichOpensThePurchaseScreen() {
        // The next NativeAd load fails with code 1, so the controller never receives an ad.
        NativeAd.failNextLoad(object : IAdLoadingError {
            override fun getCode() = 1
            override fun getMessage() = "no ad"
        })
        val controller = NativeBannerAdController(false)
        controller.bindView("6590", banner)
        // After the failed load, the holder stays hidden and the placeholder stays up.
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, noAds().visibility)
        assertEquals(View.GONE, holder().visibility)

        // A click on the placeholder must start PlayActivity from the banner's activity.
        noAds().performClick()
        val started = shadowOf(context).nextStartedActivity
        assertEquals(PlayActivity::class.java.name, started.component!!.className)
        controller.dispose()
    }

    @Test
    fun theOrganizersBannerItemShowsANativeAdOfTheAppsNetwork() {
        // Replaces the provider from setUp with the network that AdvertisingFactory makes as
        // primary.
        YoAdvertisingAccess.setAdvertising(AdvertisingFactory().createPrimary())
        val controller = NativeBannerAdController(false)
        // BannerViewHolder binds the controller to the banner itself; the test gives no ad id.
        BannerViewHolder(banner, controller).bind()
        assertEquals(View.VISIBLE, noAds().visibility)

        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, noAds().visibility)
        // With this network, the holder's first child is a NativeAdView.
        assertTrue(holder().getChildAt(0) is NativeAdView)
        controller.dispose()
    }

    /** The app's ad network for native ads on the myTarget stand-in, with the binder's views. */
    private class MyTargetNativeProvider : AdProvider {
        /**
         * The ad id is parsed as an Int, so a non-numeric id throws NumberFormatException.
         */
        override fun createAdLoaderBuilder(contextHolder: ContextHolder, adId: String): AdLoaderBuilder =
            AdMobBannerLoader(contextHolder.getContext(), adId.toInt())
        /**
         * Builds in code one view for each id that AdMobNativeBinder fills: three text views, a
         * call-to-action button, an icon and a rating bar.
         */
        override fun createNativeAdViewHolder(layoutInflater: LayoutInflater): NativeAdViewHolder {
            val c = layoutInflater.context
            val view = LinearLayout(c)
            view.addView(TextView(c).apply { id = R.id.native_appname })
            view.addView(TextView(c).apply { id = R.id.native_domain })
            view.addView(TextView(c).apply { id = R.id.native_body })
            view.addView(Button(c).apply { id = R.id.native_cta })
            view.addView(ImageView(c).apply { id = R.id.native_icon })
            view.addView(RatingBar(c).apply { id = R.id.native_year5ratingBar })
            return AdMobNativeBinder(view)
        }
        override fun enable() {}
        override fun createBanner(context: android.content.Context): ads.core.BannerAdBase = throw UnsupportedOperationException("no banners here")
        /**
         * Interstitial and rewarded sources throw, so only the native path can run.
         */
        override fun getAdSource(adId: String): AdSource = throw UnsupportedOperationException("native ads only")
        override fun getAdBuilder(): AdBuilder = object : AdBuilder {
            override fun build(): AdHolder = AdHolder { Any() }
            override fun reset() {}
            override fun setLocation(location: GeoLocation) {}
        }
        override fun getBannerSize(): BannerSize? = null
        override fun getBannerSize(contextHolder: ContextHolder, dpWidth: Int): BannerSize? = null
        override fun getDefaultBannerSize(): BannerSize? = null
        override fun getId(): String = "myTarget"
        override fun getRewardedAdLoader(adId: String): RewardedAdLoader2 = throw UnsupportedOperationException("native ads only")
    }
}
