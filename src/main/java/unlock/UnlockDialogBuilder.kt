/*
 * Builds an AlertDialog from a ProviderState's title, message and button texts, and turns the
 * dialog's closing, by any button or by cancelling, into a dispatch on onDismissed.
 */
package unlock

import android.app.Activity
import android.app.AlertDialog
import rs.lib.mp.event.Signal
import ui.ProviderState

/**
 * Builds the dialog that offers to unlock a landscape; [onDismissed] fires when it closes.
 */
class UnlockDialogBuilder(private val activity: Activity) {
    val onDismissed = Signal<Any?>()

    fun build(content: ProviderState): AlertDialog {
        val builder = AlertDialog.Builder(activity)
            .setTitle(content.title)
            .setMessage(content.message)
            .setPositiveButton(content.primaryButton, null)
        // The negative button appears only when the state has secondary text; its click calls
        // onSecondaryClick if one is set.
        content.secondaryButton?.let { text ->
            builder.setNegativeButton(text) { _, _ -> content.onSecondaryClick?.invoke() }
        }
        val dialog = builder.create()
        dialog.setOnDismissListener { onDismissed.dispatch(null) }
        return dialog
    }
}
