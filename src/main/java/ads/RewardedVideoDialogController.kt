/*
 * Shows a rewarded video, with an interstitial fallback, by relaying the view model's events to
 * the ad owners and to a progress dialog. The constructor subscribes the wait handlers for the
 * controller's lifetime, while show subscribes the display and finish handlers for one run and
 * finish removes them again. While the view model waits for an ad, a dialog counts down the
 * remaining seconds and is dismissed when the wait finishes; cancelling the dialog ends the run.
 */
package ads

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import yo.app.R
import diagnostics.Asserts
import java.util.concurrent.TimeUnit
import i18n.localize
import yo.lib.mp.model.ad.RewardedVideoResult
import yo.lib.mp.model.ad.RewardedVideoWithFallbackViewModel

class RewardedVideoDialogController(private val activity: Activity) {
    val viewModel = RewardedVideoWithFallbackViewModel()
    private var dialog: AlertDialog? = null
    private lateinit var progressText: TextView

    init {
        viewModel.onAdLoadWaitStarted.subscribe(::onAdLoadStarted)
        viewModel.onAdLoadWaitTick.subscribe(::onAdLoadWaitTick)
        viewModel.onAdLoadWaitFinished.subscribe(::onAdLoadWaitFinish)
    }

    fun dispose() {
        viewModel.onAdLoadWaitStarted.unsubscribe(::onAdLoadStarted)
        viewModel.onAdLoadWaitTick.unsubscribe(::onAdLoadWaitTick)
        viewModel.onAdLoadWaitFinished.unsubscribe(::onAdLoadWaitFinish)
        viewModel.dispose()
    }

    /**
     * Pairs with finish: the three handlers added here are removed there when the view model
     * reports the end of the run.
     */
    fun show() {
        viewModel.onShowRewardedVideo.subscribe(::showRewardedVideo)
        viewModel.onShowInterstitial.subscribe(::showInterstitial)
        viewModel.onFinish.subscribe(::finish)
        viewModel.show()
    }

    /**
     * The view model's owner is cast to the Android owner type, which needs the activity to show
     * the ad.
     */
    private fun showRewardedVideo(event: Any?) {
        (viewModel.rewardedVideoOwner as RewardedVideoAdOwner).showAd(activity)
    }

    private fun showInterstitial(event: Any?) {
        (viewModel.interstitialOwner as InterstitialAdOwner).showInterstitial(activity)
    }

    private fun finish(event: Any?) {
        viewModel.onShowRewardedVideo.unsubscribe(::showRewardedVideo)
        viewModel.onShowInterstitial.unsubscribe(::showInterstitial)
        viewModel.onFinish.unsubscribe(::finish)
    }

    //region progress dialog

    private fun onAdLoadStarted(event: Any?) {
        // Sets progressText, which onAdLoadWaitTick reads; a tick arriving before this would throw
        // because the lateinit field is still unset.
        val builder = AlertDialog.Builder(activity)
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.ad_reward_progress, null, false)
        progressText = view.findViewById<View>(R.id.progress_text) as TextView
        // ad load wait timeout, 10 seconds
        val totalSeconds = TimeUnit.MILLISECONDS.toSeconds(10000L)
        progressText.text = "$totalSeconds".localize()
        builder.setView(view)
        // Cancelling reports a result to the view model first and then cancels its wait.
        builder.setOnCancelListener {
            // the user cancelled the wait
            viewModel.finish(RewardedVideoResult(6))
            viewModel.cancel()
        }
        val dialog = builder.create()
        // The transparent window background leaves only the inflated layout visible.
        checkNotNull(dialog.window).setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        this.dialog = dialog
    }

    private fun onAdLoadWaitTick(event: Any?) {
        val totalSeconds = TimeUnit.MILLISECONDS.toSeconds(10000L)
        // Example: with 10 total seconds and 3 waited, the text shows 7.
        val remainingSeconds = totalSeconds - viewModel.waitedSeconds
        progressText.text = "$remainingSeconds"
    }

    private fun onAdLoadWaitFinish(event: Any?) {
        // Clearing the field lets a later wait create a fresh dialog.
        Asserts.check(dialog != null, "Dialog null")
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }
    }
    //endregion

}
