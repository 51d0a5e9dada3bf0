/*
 * Loads and shows one AdMob rewarded ad for the given ad unit. load sends the AdRequest carried by
 * an AdHolder. On the SDK's answer it either stores the ad and marks it ready or clears both, and
 * reports to the RewardedAdListener. show needs that stored ad, and every full-screen callback
 * clears it again, so each show must follow its own successful load. Events of the shown ad and
 * the earned reward go to the AdCallback.
 */
package ads.adapter

import ads.core.RewardedAdSource
import ads3.AdCallback
import ads3.AdHolder
import ads3.RewardedAdListener
import android.app.Activity
import android.os.Bundle
import app.util.AppContext
import app.util.Logger
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

internal class AdMobRewardedAd(
    private val adUnitId: String,
) : RewardedAdSource {

    /**
     * Set only by a successful load, and cleared by a failed load or by any outcome of show; ready
     * tracks whether an ad is held.
     */
    private var rewardedAd: RewardedAd? = null
    private var ready = false

    override fun isReady(): Boolean = ready

    override fun load(request: AdHolder, callback: RewardedAdListener) {
        val context = AppContext.context
        // The holder must carry an AdMob AdRequest, as AdMobAdRequest does; any other holder
        // throws ClassCastException here.
        val adRequest = request.getAd() as AdRequest
        val loadCallback = object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                ready = true
                rewardedAd = ad
                callback.onRewardedAdLoaded()
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                ready = false
                rewardedAd = null
                callback.onRewardedAdFailedToLoad(adError.code)
            }
        }
        RewardedAd.load(context, adUnitId, adRequest, loadCallback)
    }

    override fun show(activity: Activity, callback: AdCallback) {
        // Throws IllegalStateException when called before a load has succeeded, or after the ad
        // was already shown.
        val ad = checkNotNull(rewardedAd)
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                ready = false
                rewardedAd = null
                val params = Bundle()
                callback.onAdLoaded()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Logger.log("onAdFailedToShowFullScreenContent(), adError=$adError")
                ready = false
                rewardedAd = null
                callback.onAdFailed(adError.code)
            }

            override fun onAdDismissedFullScreenContent() {
                ready = false
                rewardedAd = null
                callback.onAdClosed()
            }
        }

        // The reward goes through the static helper, which wraps the RewardItem in
        // RewardItemWrapper before passing it to onAdReward.
        val rewardListener = OnUserEarnedRewardListener { onUserEarnedReward(callback, it) }
        ad.show(activity, rewardListener)
    }

    companion object {

        @JvmStatic
        private fun onUserEarnedReward(callback: AdCallback, rewardItem: RewardItem) {
            val params = Bundle()

            callback.onAdReward(RewardItemWrapper(rewardItem))
        }
    }
}
