/*
 * Shows a failure dialog and reports the failure to a callback; show only ever calls onError,
 * never onSuccess.
 */
package loader

import android.app.AlertDialog
import android.content.Context

/**
 * Tells the user that a part of the app failed to load.
 */
object DialogHelper {
    interface AdCallback {
        fun onSuccess()

        fun onError(t: Throwable)
    }

    /**
     * Shows an error dialog naming what failed; the callback hears onError when the dialog is
     * closed, or when it can't be shown.
     */
    fun show(context: Context, name: String, callback: AdCallback) {
        // The exception is made up front, so the dialog's message and the callback's error come
        // from the same object.
        val error = IllegalStateException("$name failed to load")
        try {
            AlertDialog.Builder(context)
                .setTitle(name)
                .setMessage(error.message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener { callback.onError(error) }
                .show()
        } catch (e: RuntimeException) {
            // If building or showing the dialog throws, the callback gets that exception instead,
            // so it still hears of the failure.
            callback.onError(e)
        }
    }
}
