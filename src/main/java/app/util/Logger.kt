/*
 * Every method, whatever its name, ends in write, which hands priority, tag and message to
 * android.util.Log.println. The names map to levels as follows: log, logTagged, info, infoWithTag
 * and i to INFO; debug and d to DEBUG; warning, warn and w to WARN; error to ERROR. @JvmStatic
 * lets Java call them as statics.
 */
package app.util

import android.util.Log

/**
 * The app's log: every level takes a message, or a tag and a message. Messages without a tag go
 * under [TAG].
 */
object Logger {
    const val TAG = "yo"

    @JvmStatic
    fun log(message: String) = write(Log.INFO, TAG, message)

    @JvmStatic
    fun log(tag: String, message: String) = write(Log.INFO, tag, message)

    @JvmStatic
    fun logTagged(tag: String, message: String) = write(Log.INFO, tag, message)

    @JvmStatic
    fun info(message: String) = write(Log.INFO, TAG, message)

    @JvmStatic
    fun info(tag: String, message: String) = write(Log.INFO, tag, message)

    @JvmStatic
    fun infoWithTag(tag: String, message: String) = write(Log.INFO, tag, message)

    @JvmStatic
    fun i(message: String) = write(Log.INFO, TAG, message)

    @JvmStatic
    fun i(tag: String, message: String) = write(Log.INFO, tag, message)

    @JvmStatic
    fun debug(message: String) = write(Log.DEBUG, TAG, message)

    @JvmStatic
    fun debug(tag: String, message: String) = write(Log.DEBUG, tag, message)

    @JvmStatic
    fun d(message: String) = write(Log.DEBUG, TAG, message)

    @JvmStatic
    fun d(tag: String, message: String) = write(Log.DEBUG, tag, message)

    @JvmStatic
    fun warning(message: String) = write(Log.WARN, TAG, message)

    @JvmStatic
    fun warning(tag: String, message: String) = write(Log.WARN, tag, message)

    @JvmStatic
    fun warn(message: String) = write(Log.WARN, TAG, message)

    @JvmStatic
    fun warn(tag: String, message: String) = write(Log.WARN, tag, message)

    @JvmStatic
    fun w(message: String) = write(Log.WARN, TAG, message)

    @JvmStatic
    fun w(tag: String, message: String) = write(Log.WARN, tag, message)

    @JvmStatic
    fun error(message: String) = write(Log.ERROR, TAG, message)

    @JvmStatic
    fun error(tag: String, message: String) = write(Log.ERROR, tag, message)

    /**
     * Logs the exception with its stack.
     */
    @JvmStatic
    fun error(e: Throwable) = write(Log.ERROR, TAG, e.toString() + "\n" + stackTrace(e, false))

    /**
     * The current thread's stack, without this call's own frame.
     */
    @JvmStatic
    fun getStackTrace(): String = stackTrace(Exception(), true)

    /**
     * The stack of [e] as text; with [skipFirst] its first frame is left out.
     */
    @JvmStatic
    fun stackTrace(e: Throwable, skipFirst: Boolean): String {
        // Frames come from where the throwable was created, so for getStackTrace the first frame
        // is getStackTrace itself.
        val frames = e.stackTrace.toList()
        // Each frame becomes a line starting with "  at"; three frames with skipFirst give two
        // lines, and an empty stack gives an empty string.
        return (if (skipFirst) frames.drop(1) else frames).joinToString("\n") { "  at $it" }
    }

    /**
     * Every level is passed on as it is; no level or DebugConfig check is made here.
     */
    private fun write(priority: Int, tag: String, message: String) {
        Log.println(priority, tag, message)
    }
}
