/*
 * Sets up a non-cancelable native-ad dialog with a "Remove ads" button and two ways to skip, all
 * of which close the dialog. Closing goes through dismiss, so the base class's dismiss handler
 * does the cleanup and loads the next ad.
 */
package yo.app.view.ads

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.ImageView
import app.alarm.MainFragment
import subscription.ActivityLauncher
import i18n.Localizer
import yo.app.R
import yo.app.R.id as ViewId
import yo.lib.mp.model.YoModel

class AndroidSimpleNativePopupAdController(fragment: MainFragment) :
    AndroidNativePopupAdController(
      fragment,
        R.layout.native_interstitial_dialog_layout,
      ViewId.frame_placeholder
    ) {

    init {
        // Must be set in init, because openDialog reads it when it builds the dialog.
        isDialogCancellable = false
    }


    override fun doBuildDialog(dialogView: View): AlertDialog.Builder  {
        val activity = fragment.requireActivity()
        val builder = AlertDialog.Builder(activity)
        dialogView.findViewById<ImageView>(ViewId.image_stub).setOnClickListener { v: View? -> close() }
        val removeAds = dialogView.findViewById<Button>(ViewId.remove_ads)

        removeAds.text = Localizer.localize("Remove ads")
        // The button is hidden when canUnlockForPeople is true; otherwise it opens the paywall and
        // then closes the dialog.
        removeAds.visibility = if (YoModel.licenseManager.canUnlockForPeople) View.GONE else View.VISIBLE
        removeAds.setOnClickListener { v: View? ->
            ActivityLauncher.launchPaywall(activity, 0, 23)
            close()
        }

        val closeAd = dialogView.findViewById<Button>(ViewId.close_ad)
        closeAd.text = Localizer.localize("Skip")
        closeAd.setOnClickListener { v: View? -> close() }
        return builder
    }

    /**
     * Dismiss triggers the base class's dismiss listener. Once dialog is null, further calls do
     * nothing.
     */
    private fun close() {
        if (dialog != null) dialog!!.dismiss()
    }
}
