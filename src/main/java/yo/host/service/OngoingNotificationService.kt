/*
 * Process-wide switches for the ongoing notification; NotificationServiceController reads
 * isEnabled.
 */
package yo.host.service

/**
 * The ongoing (status bar) weather notification's switches.
 */
object OngoingNotificationService {
    @JvmField
    var isEnabled = false

    @JvmField
    var isDebug = false
}
