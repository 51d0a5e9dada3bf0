/*
 * Shows a native ad in a dialog when the user is about to leave the app, and finishes the host
 * activity from that dialog. start() decides from the license, ad availability, options and launch
 * count whether exit ads apply. If they do, it preloads the native ad through preloadTimer.
 * doBuildDialog wires the dialog's views. The exit taps and the back press here all go through
 * finish(), which tears down the ad view and the dialog before finishing the activity.
 */
package yo.app.view.ads

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import app.alarm.MainFragment
import d8.CountdownTimer
import subscription.ActivityLauncher
import i18n.Localizer
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import yo.app.R
import yo.lib.mp.model.LicenseManager
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.NativeSplashAdOwner
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings

class ExitAdController(fragment: MainFragment) :
    AndroidNativePopupAdController(fragment, R.layout.exit_ad_dialog_layout, R.id.frame_placeholder) {
    /**
     * Delays the native ad preload by 2000 ms after start(); its tick listener is added in
     * start().
     */
    private val preloadTimer = CountdownTimer(2000L, 1)

    init {
        isDialogCancellable = true
    }

    private fun finish() {
        val hostActivity = fragment.activity
        isFinishing = true
        val placeholder: ViewGroup? = dialog?.findViewById(R.id.frame_placeholder)
        // Placeholder views are removed before the native ad view is destroyed, and then the
        // dialog is dismissed and the activity finished, in that order.
        placeholder?.removeAllViews()
        destroyNativeAdView()
        dialog?.dismiss()
        hostActivity?.finish()
    }

    override fun dispose() {
        super.dispose()
        // Stopping a pending preload keeps loadAd from firing after the controller is disposed.
        if (preloadTimer.isRunning()) {
            preloadTimer.stop()
        }
    }

    override fun doBackPressed() {
        // Back press exits only when isBackClosing is set; otherwise it does nothing here.
        if (isBackClosing) {
            finish()
        }
    }

    override fun doBuildDialog(dialogView: View): AlertDialog.Builder {
        val controller = this
        val checkboxHiddenLaunchCount =
            YoModel.remoteConfig.getBoolean("exit_ad_show_again_checkbox")
        val hideCheckboxLaunchCount =
            YoModel.remoteConfig.getLongParameter("exit_ad_hide_checkbox_launch_count")
        // Below the remote launch threshold this is always true; at or above it, the remote
        // boolean decides. Example: with a threshold of 5, a session count of 3 gives true and the
        // remove-ads button is hidden, while a count of 7 uses exit_ad_show_again_checkbox.
        val hideCheckbox: Boolean =
            if (GeneralSettings.activitySessionCount < hideCheckboxLaunchCount) true
            else checkboxHiddenLaunchCount
        val activity = fragment.requireActivity()
        val builder = AlertDialog.Builder(activity)

        dialogView.findViewById<ImageView>(R.id.image_stub).setOnClickListener { it: View -> finish() }

        dialogView.findViewById<Button>(R.id.remove_ads).apply {
            text = Localizer.translate("Remove ads")
            // The button is visible only when both conditions are false. The click listener is
            // attached only when hideCheckbox is false.
            visibility =
                if (
                    YoModel.licenseManager.canUnlockForPeople ||
                        hideCheckbox
                ) View.GONE
                else View.VISIBLE
            if (!hideCheckbox) {
                setOnClickListener {
                    ActivityLauncher.launch(activity, 0, 23)
                    dialog?.dismiss() ?: return@setOnClickListener
                }
            }
        }

        dialogView.findViewById<Button>(R.id.tap_again_to_exit).apply {
            text = Localizer.translate("Tap again to exit")
            // Both this button and the image tap leave the app through finish().
            setOnClickListener(View.OnClickListener { controller.finish() })
        }

        return builder
    }

    fun start() {
        val licenseManager: LicenseManager = YoModel.licenseManager
        val launchCount = YoModel.remoteConfig.getLongParameter("exit_ad_minimal_launch_count")
        // Every condition must hold. For example, a trial license or a session count below
        // exit_ad_minimal_launch_count skips exit ads entirely, and no preload is scheduled.
        var ok =
            licenseManager.isFree &&
                YoModel.isAdsAvailable &&
                !licenseManager.isTrial &&
                !DebugOptions.isSplashAdsDisabled &&
                GeneralOptions.toShowExitConfirmation &&
                GeneralSettings.activitySessionCount >= launchCount
        val owner = YoModel.ad.nativeSplashOwner as NativeSplashAdOwner
        if (!ok) {
            return
        }
        preloadTimer.tickEvent.subscribe(
            object : EventListener<Event> {
                override fun onEvent(event: Event) {
                    // Skips loading when the splash owner already has an ad loading or loaded, so
                    // the preload does not start a duplicate request.
                    if (owner.isLoading || owner.isLoaded) return
                    loadAd()
                }
            }
        )
        preloadTimer.start()
    }
}
