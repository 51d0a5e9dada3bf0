/*
 * Opens the main activity on its location search and builds two alert dialogs with localized
 * button texts. Each dialog runs the caller's callbacks from its buttons and is shown at once. As
 * usual for alert dialogs, any button also closes it.
 */
package ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import i18n.Localizer
import links.ExternalLinks

/**
 * Where the weather settings screen leads: the location search of the main screen, and the
 * dialogs about a provider's page.
 */
object WeatherNavigation {
    const val ACTION_LOCATION_SEARCH = "yo.app.action.LOCATION_SEARCH"
    private const val MAIN_ACTIVITY = "yo.activity.MainActivity"

    /**
     * Opens the main screen with its location search.
     */
    @JvmStatic
    fun openLocationSearch(activity: Activity) {
        val intent = Intent(ACTION_LOCATION_SEARCH)
        // The activity is named explicitly, so the action reaches only the main activity inside
        // this app's package.
        intent.setClassName(activity, MAIN_ACTIVITY)
        activity.startActivity(intent)
    }

    /**
     * Offers the page at [url]; OK runs [action].
     */
    @JvmStatic
    fun openLinkWithAction(activity: Activity, url: String?, action: () -> Unit) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(Localizer.get("This weather station is available in the full version"))
        // Without a URL, only OK is shown.
        if (url != null) {
            builder.setNeutralButton(Localizer.get("Learn more")) { _, _ ->
                ExternalLinks.openUrlExternally(activity, Uri.parse(url))
            }
        }
        // Learn more only opens the page; only OK runs the action.
        builder.setPositiveButton(Localizer.get("OK")) { _, _ -> action() }
        builder.create().show()
    }

    /**
     * A dialog about the provider whose page is [url]: open the page, more, or close.
     */
    @JvmStatic
    fun showStateDialog(
        activity: Activity,
        url: String?,
        primary: () -> Unit,
        secondary: () -> Unit,
        tertiary: () -> Unit
    ) {
        val builder = AlertDialog.Builder(activity)
        // A null URL gives an empty message; all three buttons are still shown.
        builder.setMessage(url ?: "")
        builder.setPositiveButton(Localizer.get("Open")) { _, _ -> primary() }
        builder.setNeutralButton(Localizer.get("More")) { _, _ -> secondary() }
        builder.setNegativeButton(Localizer.get("Close")) { _, _ -> tertiary() }
        builder.create().show()
    }
}
