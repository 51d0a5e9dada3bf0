/*
 * Builds, without showing, a dialog asking the user to remove the free edition. Uninstall sends
 * the platform's delete intent for the free package. The negative button depends on the running
 * edition: in the free edition it stores an option that stops the alert, and in other editions it
 * only closes the dialog.
 */
package dialog

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import report.ErrorReporter
import yo.lib.mp.model.Edition
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralOptions
import i18n.Localizer as Lang

/**
 * Shown when both the free and the unlimited edition are installed: offers to remove the free one.
 * In the free edition the user may turn the alert off.
 */
object UnlimitedVsFreeDialog {
    private const val FREE_PACKAGE = "yo.app.free"

    @JvmStatic
    fun create(activity: Activity): AlertDialog {
        val builder = AlertDialog.Builder(activity)
            .setMessage(Lang.get("Both the free and the unlimited editions are installed. Please remove the free edition."))
            .setPositiveButton(Lang.get("Uninstall")) { _, _ -> uninstallFree(activity) }
        if (YoModel.edition == Edition.FREE) {
            builder.setNegativeButton(Lang.get("Don't show again")) { _, _ ->
                GeneralOptions.toShowUnlimitedVsFreeAlert = false
            }
        } else {
            builder.setNegativeButton(Lang.get("Cancel"), null)
        }
        return builder.create()
    }

    private fun uninstallFree(activity: Activity) {
        // ACTION_DELETE with a package: uri asks the system to uninstall that package.
        val intent = Intent(Intent.ACTION_DELETE, Uri.parse("package:$FREE_PACKAGE"))
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.report(e)
        }
    }
}
