/*
 * Posts a single alarm notification under a fixed id, so showing again replaces it and hide
 * cancels that same one. isShown keeps hide from cancelling what this notifier did not post, and
 * after dispose, show throws.
 */
package alarmui

import alarms.AlarmInstance
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.text.format.DateFormat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import i18n.Localizer

/**
 * Shows the ringing alarm as an ongoing notification while the main screen is open, with its time
 * and label; [hide] takes it down.
 */
class AlarmNotifier(context: Context) {
    private val context: Context = context.applicationContext
    private val manager = NotificationManagerCompat.from(this.context)
    private var isShown = false
    private var isDisposed = false

    fun show(instance: AlarmInstance) {
        check(!isDisposed) { "AlarmNotifier is disposed" }
        // Called on every show; it returns early once the channel exists, and before Android O
        // there is nothing to create.
        createChannel()
        // Formats the time in the device's 12 or 24 hour setting.
        val time = DateFormat.getTimeFormat(context).format(instance.alarmTime.time)
        // An empty label counts as none and falls back to the localized word Alarm.
        val title = instance.label?.takeIf { it.isNotEmpty() } ?: Localizer.get("Alarm")
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle(title)
            .setContentText(time)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOngoing(true)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
        isShown = true
    }

    fun hide() {
        if (!isShown) {
            return
        }
        manager.cancel(NOTIFICATION_ID)
        isShown = false
    }

    fun dispose() {
        hide()
        isDisposed = true
    }

    private fun createChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val systemManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // An existing channel is left untouched, so a user's changes to it survive and a different
        // name or importance set here would not apply.
        if (systemManager.getNotificationChannel(CHANNEL_ID) != null) {
            return
        }
        val channel = NotificationChannel(CHANNEL_ID, Localizer.get("Alarm"), NotificationManager.IMPORTANCE_HIGH)
        systemManager.createNotificationChannel(channel)
    }

    companion object {
        private const val CHANNEL_ID = "alarm"
        private const val NOTIFICATION_ID = 0x414c
    }
}
