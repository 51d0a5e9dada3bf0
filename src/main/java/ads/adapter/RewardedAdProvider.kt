/*
 * Loads and shows rewarded ads for one placement through RewardedAd2, creating a new RewardedAd2
 * on every load. isReady returns the loading flag, which onLoaded sets true and which failure,
 * showing and dismissal set false. Load results go to the RewardedAdListener passed to load. show
 * stores the AdCallback that later receives shown, reward and close events.
 */
package ads.adapter

import android.app.Activity
import errors.AdErrorInfo
import ads2.AdInfo
import ads2.RewardedAd2
import ads3.AdCallback
import ads3.AdHolder
import ads3.RewardedAdListener
import app.util.AppContext
import ads.core.RewardedAdSource

class RewardedAdProvider(private val placementId: Int): RewardedAdSource {
    /**
     * Assigned only in show; onDismissed, onReward and onShown read it and throw
     * UninitializedPropertyAccessException if they fire before any show call.
     */
    private lateinit var rewardedAdCallback: AdCallback
    private var rewardedAd: RewardedAd2? = null
    private var loading = false
    /**
     * Saved by onLoaded and wrapped in RewardWrapper when onReward fires; checkNotNull throws if
     * no reward arrived.
     */
    private var loadedReward: AdInfo? = null

    override fun isReady(): Boolean {
        return loading
    }

    override fun load(request: AdHolder, listener: RewardedAdListener) {
        val ad = RewardedAd2(placementId, AppContext.context)
        ad.setListener(object : RewardedAd2.Listener {
            override fun onClicked(ad: RewardedAd2) {
            }

            override fun onDismissed(ad: RewardedAd2) {
                loading = false
                rewardedAd = null
                rewardedAdCallback.onAdClosed()
            }

            override fun onFailed(error: AdErrorInfo, ad: RewardedAd2) {
                loading = false
                rewardedAd = null
                listener.onRewardedAdFailedToLoad(error.code)
            }

            override fun onLoaded(reward: AdInfo, ad: RewardedAd2) {
                loadedReward = reward
                loading = true
                rewardedAd = ad
                listener.onRewardedAdLoaded()
            }

            override fun onReward(ad: RewardedAd2) {
                rewardedAdCallback.onAdReward(RewardWrapper(checkNotNull(loadedReward)))
            }

            override fun onShown(ad: RewardedAd2) {
                loading = false
                rewardedAd = null
                // Showing is reported to the show callback through its onAdLoaded method.
                rewardedAdCallback.onAdLoaded()
            }

        })
        ad.load()
    }

    override fun show(activity: Activity, callback: AdCallback) {
        // Calling show with no loaded ad, or after the ad was shown, throws IllegalStateException.
        val rewardedAd = rewardedAd ?: error("Required value was null.")
        rewardedAdCallback = callback
        rewardedAd.show()
    }
}
