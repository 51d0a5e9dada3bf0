/*
 * A thin wrapper that formats messages and passes them to the app's Logger at info, debug or error
 * level.
 */
package logging

import app.util.Logger

/**
 * The app's log, by tag. A message with arguments is a format string (%s, %b, ...).
 */
object AppLog {
    @JvmStatic
    fun info(tag: String, message: String, vararg args: Any?) {
        Logger.info(tag, format(message, args))
    }

    @JvmStatic
    fun debug(tag: String, message: String, vararg args: Any?) {
        Logger.debug(tag, format(message, args))
    }

    @JvmStatic
    fun error(tag: String, message: String, vararg args: Any?) {
        Logger.error(tag, format(message, args))
    }

    @JvmStatic
    fun exception(e: Throwable) {
        Logger.error(e)
    }

    /**
     * Without arguments the message is passed on as it is, so a literal % in it is not read as a
     * format specifier; with arguments the default locale applies.
     */
    private fun format(message: String, args: Array<out Any?>): String =
        if (args.isEmpty()) message else String.format(message, *args)
}
