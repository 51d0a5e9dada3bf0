/*
 * Holds an optional locale override and builds time formatters for it. current falls back to the
 * device default each time it is called.
 */
package datetime

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The locale times are shown in: the device's unless one is set.
 */
object LocaleHolder {
    private var locale: Locale? = null

    fun set(value: Locale?) {
        locale = value
    }

    fun current(): LocaleFormat = LocaleFormat(locale ?: Locale.getDefault())

    class LocaleFormat(val locale: Locale) {
        /**
         * The clock time of a local time (millis, kept as the app keeps local times: GMT-based),
         * e.g. "6:05" or "6:05:09"; a 12-hour clock gets the locale's am/pm mark.
         */
        fun format(localTime: Long, withSeconds: Boolean, is24Hour: Boolean): String {
            // e.g. 24-hour with seconds gives "H:mm:ss"; 12-hour without seconds gives "h:mm a".
            val pattern = (if (is24Hour) "H:mm" else "h:mm") + (if (withSeconds) ":ss" else "") + (if (is24Hour) "" else " a")
            val f = SimpleDateFormat(pattern, locale)
            // GMT, so the millis are printed as stored, with no device zone offset added.
            f.timeZone = TimeZone.getTimeZone("GMT")
            return f.format(localTime)
        }
    }
}
