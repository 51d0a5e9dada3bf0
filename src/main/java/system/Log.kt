/*
 * Forwards static, Java-callable log calls to Logger. infoFormat runs String.format first, so a
 * format that does not match its args throws there.
 */
package system

import app.util.Logger

/**
 * The log under the names the older Java files use; it writes to [Logger].
 */
object Log {
    @JvmStatic
    fun info(tag: String, message: String) = Logger.info(tag, message)

    @JvmStatic
    fun infoFormat(tag: String, format: String, vararg args: Any?) = Logger.info(tag, String.format(format, *args))

    @JvmStatic
    fun warn(message: String) = Logger.warn(message)

    @JvmStatic
    fun error(message: String) = Logger.error(message)
}
