/*
 * Observable state shared with the card fragment, which listens to landscapeItem, bindingId and
 * bindingDialogVisible. The binding flow runs through openBindingDialog, which stores the dialog's
 * model and raises the flag. It ends in onBindingDialogClosed, which lowers the flag and copies
 * the picked id into bindingId. The ad flow ends in setAdFinishState; on a watched ad it
 * redispatches landscapeItem, so listeners recompute canUnlockWithAd.
 */
package app.ui.landscape

import rs.lib.mp.event.ObservableValue
import yo.landcape.ui.mp.organizer.viewmodel.LandscapeViewItem
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.LandscapeInfoRewardUtil
import yo.lib.mp.model.ad.RewardedVideoResult
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.ui.GeoLandscapeBindingDialogViewModel

/**
 * State of the landscape card: the landscape shown, its geo binding, the picked surprise item and
 * the result of the rewarded video that unlocks the landscape for a free user.
 */
class LandscapeCardViewModel(val item: LandscapeViewItem) {
    val landscapeItem = ObservableValue<LandscapeViewItem?>(item)
    val bindingId = ObservableValue<String?>(null)
    val bindingDialogVisible = ObservableValue<Boolean?>(null)
    val surpriseItemId = ObservableValue<String?>(null)

    var bindingDialogViewModel: GeoLandscapeBindingDialogViewModel? = null
        private set

    var adFinishState: RewardedVideoResult? = null
        private set

    /**
     * A free user may unlock a pro landscape for a trial by watching a video; a landscape already
     * in its rewarded trial needs none.
     */
    val canUnlockWithAd: Boolean
        get() {
            // Example: a pro landscape for a paying user, or any non-pro landscape, gives false,
            // as does an id missing from the collection.
            if (!item.isPro || !YoModel.licenseManager.isFree) return false
            val info = LandscapeInfoCollection.getOrNull(item.landscapeId) ?: return false
            return !info.isRewardedTrial()
        }

    /**
     * A watched ad, the rewarded video or its interstitial fallback, starts the landscape's
     * rewarded trial; a skipped, cancelled or timed out one changes nothing.
     */
    fun setAdFinishState(result: RewardedVideoResult) {
        // The result is kept even when nothing was watched.
        adFinishState = result
        if (!result.wasAdWatched()) return
        val info = LandscapeInfoCollection.getOrNull(item.landscapeId) ?: return
        LandscapeInfoRewardUtil.updateTrialModeAfterRewardedVideo(info, false)
        // The card is shown again so it drops the unlock offer.
        landscapeItem.dispatch(item)
    }

    fun setSurpriseItem(id: String) {
        surpriseItemId.value = id
    }

    fun openBindingDialog(viewModel: GeoLandscapeBindingDialogViewModel) {
        bindingDialogViewModel = viewModel
        bindingDialogVisible.value = true
    }

    /** Takes the id picked in the binding dialog. */
    fun onBindingDialogClosed() {
        bindingDialogVisible.value = false
        // A second close, with no stored model, only lowers the flag again and leaves bindingId as
        // it was.
        val dialogViewModel = bindingDialogViewModel ?: return
        bindingDialogViewModel = null
        bindingId.value = dialogViewModel.selectedId.value
    }
}
