/*
 * Builds, without showing, an error dialog naming the missing resource. It cannot be cancelled, so
 * OK, which finishes the activity, is the only way to close it.
 */
package dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import i18n.Localizer as Lang

/**
 * Tells that a part of the app ([resourceName], a library or a resource) could not be loaded, so
 * the app cannot run; closing it closes the activity.
 */
object ResourceErrorDialog {
    @JvmStatic
    fun create(activity: Activity, resourceName: String): AlertDialog {
        return AlertDialog.Builder(activity)
            .setTitle(Lang.get("Error"))
            .setMessage(Lang.format("Resource not found: {0}", resourceName) + "\n" + Lang.get("Please reinstall the app."))
            .setCancelable(false)
            .setPositiveButton(Lang.get("OK")) { _, _ -> activity.finish() }
            .create()
    }
}
