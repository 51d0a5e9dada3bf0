/*
 * Loads and shows Yandex rewarded ads for a single unit. load builds a fresh RewardedAdLoader on
 * every call and stores the ad once it has loaded. show attaches an event listener and puts the ad
 * on screen. The one shared field, rewardedAd, links the two: isReady reads it, and show requires
 * it to be set. Show events are mapped onto the app's AdCallback names.
 */
package ads.adapter

import ads.core.RewardedAdSource
import ads3.AdCallback
import ads3.AdHolder
import ads3.RewardedAdListener
import android.app.Activity
import app.util.AppContext
import app.util.Logger
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoader

/**
 * Holds at most one Yandex rewarded ad for [adUnitId]. Every show outcome clears it, because such
 * an ad can be shown only once.
 */
internal class YandexRewardedAd(
    private val adUnitId: String,
) : RewardedAdSource {

    /**
     * Null before the first load, after a failed load and after any show outcome; only a
     * successful load sets it.
     */
    private var rewardedAd: RewardedAd? = null

    override fun isReady(): Boolean = rewardedAd != null

    override fun load(request: AdHolder, callback: RewardedAdListener) {
        // The holder must wrap a Yandex AdRequest, or ClassCastException is thrown.
        val adRequest = request.getAd() as AdRequest
        val loader = RewardedAdLoader(AppContext.context)
        loader.setAdLoadListener(object : RewardedAdLoadListener {
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                callback.onRewardedAdLoaded()
            }

            override fun onAdFailedToLoad(error: AdRequestError) {
                // A failed load also drops any ad loaded earlier, so isReady is false after it.
                rewardedAd = null
                callback.onRewardedAdFailedToLoad(error.code)
            }
        })
        // Only the location is taken from the AdRequest; the unit id comes from this object.
        val configuration = AdRequestConfiguration.Builder(adUnitId)
            .setLocation(adRequest.location)
            .build()
        // The result arrives through the load listener set above.
        loader.loadAd(configuration)
    }

    override fun show(activity: Activity, callback: AdCallback) {
        // Requires a loaded ad; throws IllegalStateException otherwise.
        val ad = checkNotNull(rewardedAd)
        // A new listener is set on every show call and bound to that call's callback.
        ad.setAdEventListener(object : RewardedAdEventListener {
            override fun onAdShown() {
                // The ad is cleared as soon as it is on screen, so isReady is false during the
                // show. Showing full screen is reported to the callback as onAdLoaded, as for
                // AdMob.
                rewardedAd = null
                callback.onAdLoaded()
            }

            override fun onAdFailedToShow(adError: AdError) {
                Logger.log("onAdFailedToShow(), adError=$adError")
                rewardedAd = null
                // Yandex show errors carry no code.
                callback.onAdFailed(0)
            }

            override fun onAdDismissed() {
                // By dismissal the field is already null from onAdShown; clearing it again keeps
                // it null.
                rewardedAd = null
                callback.onAdClosed()
            }

            // Clicks and impressions are not passed on to the callback.
            override fun onAdClicked() {
            }

            override fun onAdImpression(impressionData: ImpressionData?) {
            }

            // The reward does not clear the ad; clearing is left to the shown, failed and
            // dismissed events.
            override fun onRewarded(reward: Reward) {
                callback.onAdReward(YandexReward(reward))
            }
        })
        ad.show(activity)
    }
}
