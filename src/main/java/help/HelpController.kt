/*
 * open builds a WebView inside an AlertDialog and loads the help page for the current language.
 * Dismissing the dialog clears it, destroys the WebView and dispatches onClose. dispose removes
 * that listener before dismissing, so closing through dispose sends no onClose.
 */
package help

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import app.alarm.MainFragment
import rs.lib.mp.event.Signal
import yo.lib.mp.model.YoModel
import i18n.Localizer as Lang

/**
 * Shows the help page in a popup over the main window; [onClose] tells when the popup is gone.
 */
class HelpController(private val fragment: MainFragment) {
    val onClose = Signal<Any?>()

    private var dialog: AlertDialog? = null

    fun open() {
        // Only one popup at a time; open while one is showing is ignored.
        if (dialog != null) return
        val activity = fragment.requireActivity()
        val webView = WebView(activity)
        // A plain WebViewClient keeps link navigation inside the WebView instead of handing it to
        // a browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(getHelpUrl())
        // A positive button with a null listener simply closes the dialog, which goes through the
        // dismiss listener below.
        val d = AlertDialog.Builder(activity)
            .setTitle(Lang.get("Help"))
            .setView(webView)
            .setPositiveButton(Lang.get("Close"), null)
            .create()
        d.setOnDismissListener {
            // Clearing the field here lets a later open show the popup again.
            dialog = null
            webView.destroy()
            onClose.dispatch(null)
        }
        dialog = d
        d.show()
    }

    fun dispose() {
        val d = dialog ?: return
        dialog = null
        // The listener is removed first, so this dismissal does not reach the listener set in
        // open.
        d.setOnDismissListener(null)
        d.dismiss()
    }

    private fun getHelpUrl(): String {
        return "https://" + YoModel.rootDomain + "/help?lang=" + Lang.currentLanguage()
    }
}
