/*
 * Gives the time bar its hour labels, following the device's 12 or 24 hour setting read anew on
 * each call, and holds a signal for time zone changes.
 */
package clock

import android.text.format.DateFormat
import app.util.AppContext
import rs.lib.mp.event.Signal
import time.TimeUtil

/**
 * The clock as the time bar shows it: the formatter of hours in the device's 12 or 24 hour
 * setting, and the signal of the device's time zone changes.
 */
object Clock {
    val formatter = Formatter()

    /**
     * Dispatched when the device's time zone changed.
     */
    val zoneEvents = Signal<Any?>()

    class Formatter {
        val isTwentyFourHour: Boolean
            get() = DateFormat.is24HourFormat(AppContext.context)

        /**
         * The hour of a local time: "13:00" on a 24 hour clock, "1 pm" on a 12 hour one.
         */
        fun format(localTime: Long): String {
            // The time is taken modulo TimeUtil.DAY, with floorMod keeping it non-negative, then
            // cut to whole minutes; for example, 49,500,000 is 825 minutes, shown as "13:45" or
            // "1:45 pm".
            val minutes = Math.floorMod(localTime, TimeUtil.DAY) / 60000L
            val hour = (minutes / 60).toInt()
            val minute = (minutes % 60).toInt()
            if (isTwentyFourHour) return String.format("%d:%02d", hour, minute)
            // Hour 0 shows as 12 am and hour 12 as 12 pm.
            val h12 = if (hour % 12 == 0) 12 else hour % 12
            val suffix = if (hour < 12) "am" else "pm"
            return if (minute == 0) "$h12 $suffix" else String.format("%d:%02d %s", h12, minute, suffix)
        }
    }
}
