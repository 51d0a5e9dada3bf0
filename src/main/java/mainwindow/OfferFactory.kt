/*
 * Builds the dialogs that offer paid features. Making a FeatureOffer posts its show to the main
 * thread, so the caller has until that post runs to set the cancelable flag and the analytics id,
 * which show reads. The accept action is read only at dismiss. On dismiss, the close signal is
 * dispatched first, then the accept action runs if the positive button was pressed.
 */
package mainwindow

import android.app.AlertDialog
import android.content.Context
import app.util.Analytics
import i18n.Localizer
import rs.lib.mp.event.Signal
import rs.lib.mp.thread.Threads

/**
 * Makes the offers of paid features shown over the main window.
 */
class OfferFactory(private val context: Context) {
    /**
     * An offer of a paid feature: [text1] names it, [text2] tells more, [pageIndex] is the page of
     * the purchase screen it leads to. It shows itself once the caller has set it up.
     */
    fun createFeatureOffer(text1: String, text2: String?, pageIndex: Int): FeatureOffer {
        return FeatureOffer(context, text1, text2, pageIndex)
    }
}

/**
 * A dialog offering a paid feature. Accepting runs the accept action once the dialog is gone;
 * [getOnClose] is dispatched when the dialog goes, however it went.
 */
class FeatureOffer(
    private val context: Context,
    val text1: String,
    val text2: String?,
    val pageIndex: Int
) {
    private val onClose = Signal<Any?>()
    private var cancelable = true
    private var analyticsId: String? = null
    private var onAccept: (() -> Unit)? = null
    private var isAccepted = false

    init {
        // Posted even when already on the main thread, so setters called on that thread right
        // after construction are in place when show runs.
        Threads.mainThread().post { show() }
    }

    fun setCancelable(value: Boolean) {
        cancelable = value
    }

    fun setAnalyticsId(id: String) {
        analyticsId = id
    }

    fun getOnClose(): Signal<Any?> = onClose

    fun setOnAccept(action: () -> Unit) {
        onAccept = action
    }

    private fun show() {
        // Logged only when an id was set before show ran.
        analyticsId?.let { Analytics.logEvent("feature_offer", mapOf("id" to it, "page" to pageIndex.toString())) }
        val builder = AlertDialog.Builder(context)
        builder.setTitle(text1)
        if (text2 != null) {
            builder.setMessage(text2)
        }
        builder.setCancelable(cancelable)
        // The button only marks the acceptance; the action waits for the dismiss, so it runs once
        // the dialog is gone.
        builder.setPositiveButton(Localizer.get("Get")) { _, _ -> isAccepted = true }
        // Close, and back when cancelable, dismiss without setting the flag, so onAccept does not
        // run.
        builder.setNegativeButton(Localizer.get("Close"), null)
        builder.setOnDismissListener {
            onClose.dispatch(null)
            if (isAccepted) {
                onAccept?.invoke()
            }
        }
        builder.create().show()
    }
}
