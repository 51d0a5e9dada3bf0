/*
 * Debug-level logging helpers over the app's Logger; log and warn use a fixed tag, and the others
 * take the caller's tag.
 */
package logging

import app.util.Logger
import java.util.Locale

/**
 * Debug logging of the main screen's flow: plain messages, formatted ones and traces, all through
 * the app's logger.
 */
object DebugLog {
    private const val TAG = "DebugLog"

    /**
     * The message, formatted with the arguments when there are any.
     */
    @JvmStatic
    fun log(message: String, vararg args: Any?) {
        // Formats with Locale.US so numbers read the same on every device, for example 1.5 stays
        // 1.5 rather than 1,5; with no arguments a % stays literal.
        Logger.debug(TAG, if (args.isEmpty()) message else String.format(Locale.US, message, *args))
    }

    @JvmStatic
    fun logFormat(tag: String, format: String, vararg args: Any?) {
        // Unlike log, this always formats, so a % is read as a format specifier even when no
        // arguments are given.
        Logger.debug(tag, String.format(Locale.US, format, *args))
    }

    @JvmStatic
    fun logTagged(tag: String, message: String) {
        Logger.debug(tag, message)
    }

    @JvmStatic
    fun trace(tag: String, message: String) {
        // Does the same as logTagged: traces go out at debug level.
        Logger.debug(tag, message)
    }

    @JvmStatic
    fun info(tag: String, message: String) {
        Logger.info(tag, message)
    }

    @JvmStatic
    fun warn(message: String) {
        Logger.warn(TAG, message)
    }
}
