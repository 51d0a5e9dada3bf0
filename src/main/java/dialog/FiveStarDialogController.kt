/*
 * Shows an AlertDialog with a five-star RatingBar, one dialog at a time. Tapping OK passes the
 * whole-star rating to onRated. onRated logs it to Analytics, then asks the fragment for a store
 * review when the rating reaches minStars, and shows a thank-you toast otherwise. The dismiss
 * listener clears the reference so show can open the dialog again; dispose dismisses a dialog
 * still open.
 */
package dialog

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.alarm.MainFragment
import app.util.Analytics
import i18n.Localizer as Lang

/**
 * The "rate us" dialog with five stars. A rating of at least [setMinStars] stars goes on to the
 * store review; a lower one is only thanked for.
 */
class FiveStarDialogController(private val fragment: MainFragment) {
    /**
     * Starts at the maximum, so by default only five stars lead to the review.
     */
    private var minStars = STAR_COUNT
    private var dialog: AlertDialog? = null

    fun setMinStars(value: Int) {
        minStars = value
    }

    /**
     * Opened from the settings screen.
     */
    fun open() {
        show()
    }

    fun show() {
        // A dialog already open is not opened twice.
        if (dialog != null) return
        val activity = fragment.requireActivity()
        val ratingBar = RatingBar(activity)
        ratingBar.numStars = STAR_COUNT
        // Whole stars only, so toInt on the rating loses nothing.
        ratingBar.stepSize = 1f
        ratingBar.rating = 0f
        // A RatingBar stretched to the dialog's width would draw more stars than numStars
        val container = FrameLayout(activity)
        container.addView(
            ratingBar,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL
            )
        )
        val d = AlertDialog.Builder(activity)
            .setTitle(Lang.get("Rate the app"))
            .setView(container)
            .setPositiveButton(Lang.get("OK")) { _, _ -> onRated(ratingBar.rating.toInt()) }
            .setNegativeButton(Lang.get("Cancel"), null)
            .create()
        d.setOnDismissListener { dialog = null }
        dialog = d
        d.show()
    }

    fun dispose() {
        dialog?.dismiss()
        dialog = null
    }

    private fun onRated(stars: Int) {
        // Zero means no star was picked; a detached fragment is left alone.
        if (stars == 0 || fragment.isDetached) return
        val params = HashMap<String, String?>()
        params["stars"] = stars.toString()
        Analytics.logEvent("five_star_rating", params)
        // With minStars 4, a rating of 4 goes to the review and a rating of 3 gets the toast.
        if (stars >= minStars) {
            fragment.requestReview()
            return
        }
        Toast.makeText(fragment.requireActivity(), Lang.get("Thank you!"), Toast.LENGTH_SHORT).show()
    }

    companion object {
        private const val STAR_COUNT = 5
    }
}
