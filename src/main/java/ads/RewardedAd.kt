/*
 * Thin wrapper over a RewardedVideoDialogController made for the given activity: vm reads the
 * controller's view model on each access, show starts the request and dispose releases the
 * controller.
 */
package ads

import android.app.Activity
import yo.lib.mp.model.ad.RewardedVideoWithFallbackViewModel

/**
 * One rewarded-video request of a screen: it waits for the ad with a progress dialog, shows the
 * rewarded video or falls back to an interstitial, and reports the result on vm.onFinish.
 */
class RewardedAd(activity: Activity) {
    private val controller = RewardedVideoDialogController(activity)

    val vm: RewardedVideoWithFallbackViewModel
        get() = controller.viewModel

    fun show() = controller.show()

    fun dispose() = controller.dispose()
}
