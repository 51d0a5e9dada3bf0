/*
 * Holds the action and extra name of the notification's intent, and the check that tells such an
 * intent apart from others by its action alone.
 */
package app.alarm

import android.content.Intent

/**
 * The intents the ongoing notification opens the app with.
 */
object OngoingNotificationIntents {
    const val ACTION_CLICK = "yo.activity.ACTION_ONGOING_NOTIFICATION_CLICK"
    const val EXTRA_LOCATION_ID = "locationId"

    @JvmStatic
    fun matches(intent: Intent): Boolean = ACTION_CLICK == intent.action
}
