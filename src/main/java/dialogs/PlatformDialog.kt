/*
 * Setters collect a title, message, button and close callback; show then builds a platform
 * AlertDialog from whatever was set and leaves out the rest.
 */
package dialogs

import android.app.AlertDialog
import android.content.Context

/**
 * A message dialog of the platform: a title, a message and a button that closes it; the close
 * callback runs however it closes.
 */
class PlatformDialog(private val context: Context) {
    private var title: String? = null
    private var message: String? = null
    private var button: DialogButton? = null
    private var onClose: (() -> Unit)? = null

    fun setTitle(value: String) {
        title = value
    }

    fun setMessage(value: String) {
        message = value
    }

    fun setButton(value: DialogButton) {
        button = value
    }

    fun setOnClose(callback: () -> Unit) {
        onClose = callback
    }

    fun show() {
        val builder = AlertDialog.Builder(context)
        title?.let { builder.setTitle(it) }
        message?.let { builder.setMessage(it) }
        // With a null click listener the button just dismisses the dialog, which runs the dismiss
        // listener.
        button?.let { builder.setPositiveButton(it.label, null) }
        // Dismissal covers the button, back and outside taps, so onClose runs in each case.
        builder.setOnDismissListener { onClose?.invoke() }
        builder.show()
    }
}
