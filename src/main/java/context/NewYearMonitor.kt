/*
 * Tracks whether the moment's local date falls in the new-year season and dispatches onChange,
 * with no payload, only when that changes, so listeners see only the crossings.
 */
package context

import rs.lib.mp.event.Signal
import java.util.Calendar
import java.util.TimeZone

/**
 * Tells whether the landscape's moment is in the new year season, from [FIRST_DAY] of December
 * to [LAST_DAY] of January; [onChange] tells when that changes.
 */
class NewYearMonitor {
    val onChange = Signal<Any?>()

    private var active = false

    /**
     * A UTC calendar reads the already shifted local time as it is: December 15 at 00:00 local is
     * active, and January 16 is not.
     */
    private val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))

    fun isActive(): Boolean = active

    /**
     * @param localTime the moment's local time, as ms in UTC terms
     */
    fun update(localTime: Long) {
        calendar.timeInMillis = localTime
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val value = when (calendar.get(Calendar.MONTH)) {
            Calendar.DECEMBER -> day >= FIRST_DAY
            Calendar.JANUARY -> day <= LAST_DAY
            else -> false
        }
        if (active == value) return
        active = value
        onChange.dispatch(null)
    }

    private companion object {
        const val FIRST_DAY = 15
        const val LAST_DAY = 15
    }
}
