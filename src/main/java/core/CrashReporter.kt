/*
 * Forwards throwables and report extras to ErrorReporter. Instances call ErrorReporter.report, so
 * subclasses can override report; the companion calls go through ErrorReporter.Log.
 */
package core

import report.ErrorReporter

/**
 * Sends crashes and caught errors on to the app's ErrorReporter.
 */
open class CrashReporter {
    open fun report(e: Throwable) {
        ErrorReporter.report(e)
    }

    /**
     * The app-wide calls: values attached to the reports that follow, and a report.
     */
    companion object {
        @JvmStatic
        fun setValue(key: String, value: Any?) {
            ErrorReporter.Log.setExtra(key, value)
        }

        /**
         * The same call as setValue under another name.
         */
        @JvmStatic
        fun setKey(key: String, value: Any?) = setValue(key, value)

        fun report(e: Throwable) = ErrorReporter.Log.report(e)
    }
}
