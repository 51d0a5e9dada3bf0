/*
 * Handles the surprise entries of the overflow menu. showSurprises builds one SurpriseDialog over
 * the menu model's surprise list on first use and reuses it afterwards. A row tap passes that
 * item's id to select, which records an analytics action and then dispatches by id to the panel
 * controller or to an external link.
 */
package app.alarm

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import app.util.Analytics
import i18n.localize
import surprise.SurpriseList
import report.ErrorReporter

class SurpriseMenuController(private val host: OverflowMenuController) {

    private var map: MutableMap<Any?, Any?> = LinkedHashMap()
    private lateinit var surpriseMenuAdapter: SurpriseAdapter
    private var surpriseDialog: AlertDialog? = null

    val surpriseList: SurpriseList
        get() = host.getMenuModel().surpriseList

    /**
     * Looks up the panel controller through the host fragment on each call instead of caching it.
     */
    fun getController(): AppPanelController {
        return host.getFragment().win
    }

    /**
     * When no app can handle the link, an error toast is shown; any other failure goes to
     * ErrorReporter. The tap is tracked in every case, even when starting the activity failed.
     */
    private fun openFillwordsLink() {
        val activity = getController().activity
        val intent =
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("0JzQvtC00LjRhNC40LrQsNGG0LjRjyBieSB2YWRqLlRFTEVHUkFNIC0gaHR0cHM6Ly90Lm1lL3ZhZGpwcm8= ")
            )
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, localize("Error"), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
        val bundle = HashMap<String, Any>()
        bundle.put("name", "fillwords_menu_item_tap")
        Analytics.instance.track("action", bundle)
    }

    /**
     * Uses the same error handling as openFillwordsLink but tracks no analytics.
     */
    private fun openSnowGlobusPage() {
        val activity = getController().activity
        val intent =
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.snowglobus.android")
            )
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, localize("Error"), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    fun select(id: String) {
        // The menu_surprise action is tracked before dispatch, so every id is counted, unknown
        // ones included.
        val bundle = HashMap<String, Any>()
        bundle.put("name", "menu_surprise")
        Analytics.instance.track("action", bundle)
        // Ids with no entry here fall through to the openSurprise(id) call in the else branch.
        when (id) {
            "amelie" -> getController().openSurprise("amelie")
            "fiesta" -> getController().openSurprise("fiesta")
            "football" -> getController().openFootball()
            "fillwords" -> openFillwordsLink()
            "snow_globus" -> openSnowGlobusPage()
            else -> getController().openSurprise(id)
        }
    }

    /**
     * The adapter and the click lambda are bound to the items list read on the first call; later
     * calls reuse the dialog and only ask the adapter to refresh. surpriseMenuAdapter is assigned
     * together with surpriseDialog, so the lateinit field is always set when the else branch runs.
     */
    fun showSurprises() {
        val items = surpriseList.items
        var dialog = surpriseDialog
        if (dialog == null) {
            this.surpriseMenuAdapter = SurpriseAdapter(host.activity, items)
            val activity = host.activity
            dialog = SurpriseDialog.createDialog(activity, this.surpriseMenuAdapter) {
                select(items[it].id)
            }
            surpriseDialog = dialog
        } else {
            surpriseMenuAdapter.notifyDataSetChanged()
        }
        dialog.show()
    }
}
