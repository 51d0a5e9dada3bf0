/*
 * Tracks whether the ongoing notification should show: it is shown only when both the service
 * switch and the user option are on. Each change is reported through ongoingEvent with the new
 * Boolean. Nothing is computed or dispatched until start() has run once. After that, callers call
 * update() whenever either input may have changed.
 */
package yo.host.service

import app.util.Logger
import hostoptions.NotificationOptions
import rs.lib.mp.event.Signal

/**
 * Keeps the ongoing notification in step with the options: update() re-reads whether it is wanted
 * and dispatches ongoingEvent when that changed.
 */
class NotificationServiceController {
    val ongoingEvent = Signal<Any?>()

    var isStarted = false
        private set

    private var ongoing = false

    fun isOngoing(): Boolean = ongoing

    fun start() {
        if (isStarted) return
        isStarted = true
        update()
    }

    fun update() {
        if (!isStarted) return
        val value = OngoingNotificationService.isEnabled && NotificationOptions.isOngoingEnabled()
        // An unchanged value dispatches nothing. Since ongoing starts false, a start with the
        // notification off dispatches nothing either.
        if (value == ongoing) return
        ongoing = value
        Logger.info("NotificationServiceController: ongoing=$value")
        ongoingEvent.dispatch(value)
    }
}
