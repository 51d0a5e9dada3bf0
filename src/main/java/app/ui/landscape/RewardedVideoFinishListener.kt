/*
 * Handles a rewarded ad's finish once: it unregisters itself, passes the result to the fragment's
 * view model, disposes the ad and clears the fragment's ad field.
 */
package app.ui.landscape

import ads.RewardedAd
import rs.lib.mp.event.EventListener
import yo.lib.mp.model.ad.RewardedVideoWithFallbackViewModel

class RewardedVideoFinishListener(private val ad: RewardedAd, private val fragment: LandscapeCardFragment) : EventListener<Any?> {
    override fun onEvent(value: Any?) {
        // Any value other than a FinishEvent throws ClassCastException here.
        handleFinish(value as RewardedVideoWithFallbackViewModel.FinishEvent)
    }

    fun handleFinish(e: RewardedVideoWithFallbackViewModel.FinishEvent) {
        ad.vm.onFinish.remove(this)
        fragment.viewModel.setAdFinishState(e.result)
        ad.dispose()
        fragment.ad = null
    }

}
