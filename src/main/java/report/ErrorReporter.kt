/*
 * Writes errors and messages to the Android log through one shared instance, under many alias
 * names that all end in a few calls. Error reports go through record, which appends the kept
 * key/value params to the message. put stores params and clear drops them, both locked on the map.
 * The companion, Log and Log2 expose the same operations statically, and Log2's setters return
 * Log2 for chaining. The plain log, info, warning and error calls write the message alone, without
 * params.
 */
package report

import android.util.Log as AndroidLog

/**
 * The app's error reporting: non-fatal errors and messages go to the Android log under [TAG].
 * Keys and values put on the reporter are kept in memory and written with every report that
 * follows, so a report carries the state set up before it.
 */
class ErrorReporter private constructor() {
    /**
     * The map keeps insertion order, so params print in the order they were first put. Putting a
     * key again replaces its value but keeps its place, and params stay until clearExtras.
     */
    private val params = LinkedHashMap<String, Any?>()

    /**
     * Reports [e] as a non-fatal error, with the params kept so far.
     */
    fun report(e: Throwable) = record(AndroidLog.ERROR, e)

    private fun put(key: String, value: Any?) {
        // Locked on the map itself, the same lock that describe and clear take, so describe never
        // sees a put half done.
        synchronized(params) { params[key] = value }
    }

    private fun clear() {
        synchronized(params) { params.clear() }
    }

    private fun describe(message: String): String {
        // The map is turned into text under the lock, and the lock is dropped before logging. A
        // report then reads like "message {screen=main, count=3}", with a null value printed as
        // null.
        val kept = synchronized(params) { params.toString() }
        // An empty LinkedHashMap prints as {}, so a report with no params is the bare message.
        return if (kept == "{}") message else "$message $kept"
    }

    private fun record(priority: Int, e: Throwable) {
        // The first line holds the message with its params, and the stack trace follows from the
        // next line on.
        AndroidLog.println(priority, TAG, describe(e.toString()) + "\n" + AndroidLog.getStackTraceString(e))
    }

    private fun record(priority: Int, message: String) {
        AndroidLog.println(priority, TAG, describe(message))
    }

    /**
     * Reporting in chained form: each put returns the same object, so values and the report
     * read as one line.
     */
    object Log2 {
        /**
         * All five report aliases below go to instance.report at error level, with the params.
         */
        @JvmStatic
        fun report(e: Throwable) = instance.report(e)

        @JvmStatic
        fun reportException(e: Throwable) = instance.report(e)

        @JvmStatic
        fun captureException(e: Throwable) = instance.report(e)

        @JvmStatic
        fun recordException(e: Throwable) = instance.report(e)

        @JvmStatic
        fun send(e: Throwable) = instance.report(e)

        /**
         * Each put stores into the shared instance at once, before any report is made. The
         * returned Log2 lets the next put or report follow on the same expression.
         */
        @JvmStatic
        fun putLong(key: String, value: Long): Log2 = apply { instance.put(key, value) }

        @JvmStatic
        fun putInt(key: String, value: Int): Log2 = apply { instance.put(key, value) }

        @JvmStatic
        fun putBoolean(key: String, value: Boolean): Log2 = apply { instance.put(key, value) }

        @JvmStatic
        fun putString(key: String, value: String?): Log2 = apply { instance.put(key, value) }

        @JvmStatic
        fun putContext(key: String, value: Any?): Log2 = apply { instance.put(key, value) }

        @JvmStatic
        fun setExtra(key: String, value: Any?): Log2 = apply { instance.put(key, value) }
    }

    /**
     * These setters return nothing, unlike those of Log2. clearExtras is the one call here that
     * drops the kept params.
     */
    object Log {
        @JvmStatic
        fun report(e: Throwable) = instance.report(e)

        @JvmStatic
        fun setExtra(key: String, value: Any?) = instance.put(key, value)

        @JvmStatic
        fun addDetail(key: String, value: Any?) = instance.put(key, value)

        @JvmStatic
        fun clearExtras() = instance.clear()
    }

    companion object {
        /**
         * Tag of every report, and of log, warning and error when no tag is given.
         */
        const val TAG = "ErrorReporter"

        /**
         * The one reporter; it holds the params.
         */
        @JvmStatic
        val instance = ErrorReporter()

        /**
         * Hands the Log2 object to Java callers that want an instance to chain from.
         */
        @JvmStatic
        val log2: Log2
            get() = Log2

        // Not @JvmStatic: a static report(Throwable) would clash with the instance method.
        fun report(e: Throwable) = instance.report(e)

        /**
         * Message-only reports still carry the params, but there is no stack trace.
         */
        @JvmStatic
        fun report(message: String) = instance.record(AndroidLog.ERROR, message)

        @JvmStatic
        fun reportError(e: Throwable) = instance.report(e)

        @JvmStatic
        fun reportError(message: String) = instance.record(AndroidLog.ERROR, message)

        @JvmStatic
        fun reportException(e: Throwable) = instance.report(e)

        @JvmStatic
        fun logException(e: Throwable) = instance.report(e)

        @JvmStatic
        fun logError(e: Throwable) = instance.report(e)

        @JvmStatic
        fun exception(e: Throwable) = instance.report(e)

        @JvmStatic
        fun log(e: Throwable) = instance.report(e)

        /**
         * Reports [e] at warning level.
         */
        @JvmStatic
        fun w(e: Throwable) = instance.record(AndroidLog.WARN, e)

        /**
         * Info level under TAG; unlike the report calls, it leaves the params out.
         */
        @JvmStatic
        fun log(message: String) = AndroidLog.println(AndroidLog.INFO, TAG, message)

        @JvmStatic
        fun log(tag: String, message: String) = AndroidLog.println(AndroidLog.INFO, tag, message)

        @JvmStatic
        fun i(tag: String, message: String) = AndroidLog.println(AndroidLog.INFO, tag, message)

        /**
         * With [args], [message] is a String.format pattern.
         */
        @JvmStatic
        fun info(tag: String, message: String, vararg args: Any) {
            // Without args the message is logged as is, so a stray % in it is not read as a
            // pattern.
            AndroidLog.println(AndroidLog.INFO, tag, if (args.isEmpty()) message else String.format(message, *args))
        }

        @JvmStatic
        fun warning(message: String) = AndroidLog.println(AndroidLog.WARN, TAG, message)

        @JvmStatic
        fun error(message: String) = AndroidLog.println(AndroidLog.ERROR, TAG, message)

        /**
         * These setters only store params, and nothing is logged until a report follows.
         */
        @JvmStatic
        fun setParam(key: String, value: Any?) = instance.put(key, value)

        @JvmStatic
        fun setString(key: String, value: String?) = instance.put(key, value)

        @JvmStatic
        fun setFloat(key: String, value: Float) = instance.put(key, value)

        @JvmStatic
        fun setCustomKey(key: String, value: Any?) = instance.put(key, value)

        @JvmStatic
        fun putExtra(key: String, value: Any?) = instance.put(key, value)

        @JvmStatic
        fun addExtra(key: String, value: Any?) = instance.put(key, value)

        @JvmStatic
        fun putString(key: String, value: String?) = instance.put(key, value)

        @JvmStatic
        fun putInt(key: String, value: Int) = instance.put(key, value)

        @JvmStatic
        fun putBoolean(key: String, value: Boolean) = instance.put(key, value)
    }
}
