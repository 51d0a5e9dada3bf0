/*
 * Stateless helpers for notification, device and package queries, intent building and query string
 * parsing; each one reads the system service or build field it needs on every call.
 */
package androidutil

import android.app.NotificationManager
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

/**
 * Small Android queries and intents the main screen needs.
 */
object RsAndroidUtil {
    /**
     * True when the channel exists and the user has not turned it off; before Android O there are
     * no channels and this is true.
     */
    @JvmStatic
    fun isNotificationChannelEnabled(context: Context, channelId: String): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A channel id the app never created counts as disabled.
        val channel = manager.getNotificationChannel(channelId) ?: return false
        return channel.importance != NotificationManager.IMPORTANCE_NONE
    }

    @JvmStatic
    fun areNotificationsEnabled(context: Context): Boolean {
        // Covers the app as a whole, unlike the per-channel check above.
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * Opens the system location settings.
     */
    @JvmStatic
    fun createLocationSettingsIntent(context: Context): Intent {
        return Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
    }

    @JvmStatic
    fun isTv(context: Context): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        // True only for the television UI mode type; other modes such as car or desk give false.
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            // Flags 0 asks for the basic info only; the call throws NameNotFoundException for an
            // absent package.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * The query's parameters, decoded; a parameter without a value maps to an empty string, and
     * for a repeated name the first value is kept.
     */
    @JvmStatic
    fun parseQuery(query: String?): Map<String, String> {
        val result = LinkedHashMap<String, String>()
        if (query.isNullOrEmpty()) return result
        // Example: "a=1&&b&a=2&c=x%20y" gives a to "1", b to "" and c to "x y"; the empty piece is
        // skipped and the second a is dropped.
        for (pair in query.split("&")) {
            if (pair.isEmpty()) continue
            // Only the first = splits the pair, so "k=a=b" gives k the value "a=b".
            val i = pair.indexOf('=')
            val name = Uri.decode(if (i == -1) pair else pair.substring(0, i))
            val value = if (i == -1) "" else Uri.decode(pair.substring(i + 1))
            // Keeps the first value and, being a LinkedHashMap, the order in which names first
            // appear.
            if (!result.containsKey(name)) {
                result[name] = value
            }
        }
        return result
    }

    /**
     * The OUYA console, whose controller needs its own key handling.
     */
    @JvmStatic
    fun isOuya(): Boolean {
        // Compares the manufacturer string, ignoring case.
        return "OUYA".equals(Build.MANUFACTURER, ignoreCase = true)
    }
}
