/*
 * Shows a rewarded video on an activity and reacts to its callbacks. A reward sets isRewarded and
 * fires onRewarded. Closing drops the ad, starts a new load and then fires onAdClosed.
 */
package ads

import android.app.Activity
import ads3.AdCallback
import ads3.RewardResult
import ads.core.RewardedAdSource
import yo.lib.mp.model.ad.RewardedVideoOwner

class RewardedVideoAdOwner(id: String) : RewardedVideoOwner(id) {
    /**
     * Requires activity to show full screen video ad
     */
    fun showAd(activity: Activity) {
        // Reset before the readiness check, so an early return or a close without a reward leaves
        // isRewarded false.
        isRewarded = false
        val loaded = checkNotNull(rewardedAd).isReady
        log("showAd: loaded=$loaded")
        if (!loaded) {
            return
        }
        (rewardedAd as RewardedAdSource).show(activity, object : AdCallback() {
            override fun onAdFailed(i: Int) {
                log("onRewardedAdFailedToShow()")
            }

            /**
             * Rewarded ad has been closed
             */
            override fun onAdClosed() {
                log("onRewardedVideoAdClosed")
                // The closed ad is dropped and the next load starts before onAdClosed listeners
                // are notified.
                rewardedAd = null
                load()
                onAdClosed.dispatch(null)
            }

            override fun onAdReward(rewardResult: RewardResult) {
                log("onRewarded")
                isRewarded = true
                onRewarded.dispatch(null)
            }

            override fun onAdLoaded() {
                log("onRewardedVideoAdOpened")
            }
        })
    }
}
