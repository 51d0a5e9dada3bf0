/*
 * A thin log facade: DEBUG follows DebugFlags.isDebug at each read, and i hands the message to
 * Logger.i.
 */
package core

import app.util.Logger

/**
 * The widget screens' log; [DEBUG] is on in debug builds, for their more detailed lines.
 */
object YoLog {
    @JvmStatic
    val DEBUG: Boolean
        get() = DebugFlags.isDebug

    @JvmStatic
    fun i(message: String) = Logger.i(message)
}
