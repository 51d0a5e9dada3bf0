/*
 * Checks whether the app's ongoing notification is showing. From Android 6 it scans the app's
 * active notifications; before that it infers the answer from the ongoing option and the system's
 * notification permission.
 */
package ongoing

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import app.util.AppContext
import hostoptions.NotificationOptions

/**
 * The ongoing (status bar) weather notification, posted in the "prima" channel.
 */
object OngoingNotification {
    const val CHANNEL_ID = "prima"

    /**
     * Whether the app's ongoing notification is in the status bar now. Before Android 6 the
     * posted notifications cannot be read back: there it is shown when it is on and notifications
     * are allowed.
     */
    @JvmStatic
    val isShown: Boolean
        get() {
            val context = AppContext.context
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return NotificationOptions.isOngoingEnabled() && NotificationManagerCompat.from(context).areNotificationsEnabled()
            }
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            return manager.activeNotifications.any { isOngoing(it.notification) }
        }

    private fun isOngoing(notification: Notification): Boolean {
        // Only notifications with the ongoing flag count. From Android 8 they must also be in the
        // prima channel; before that, any ongoing notification of the app matches.
        if (notification.flags and Notification.FLAG_ONGOING_EVENT == 0) return false
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || notification.channelId == CHANNEL_ID
    }
}
