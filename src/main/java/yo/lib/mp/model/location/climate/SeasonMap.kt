/*
 * Maps each month to a season id. getSeasonIdAt reads the month from a calendar fixed to GMT
 * because the given milliseconds already count local time. Reading them in any other zone would
 * shift them a second time and could land on the wrong month. forLatitude returns one of two
 * shared instances rather than building a new one.
 */
package yo.lib.mp.model.location.climate

import java.util.Calendar
import java.util.TimeZone

/**
 * The season of each month of the year at a place. The calendar seasons of the northern
 * hemisphere are turned half a year round south of the equator.
 *
 * @param months twelve season ids, January first
 */
class SeasonMap(private val months: Array<String>) {

    init {
        // Construction fails unless there are exactly twelve entries, so getSeasonId never goes
        // out of range for months 0 to 11.
        require(months.size == 12) { "12 months expected, got ${months.size}" }
    }

    /**
     * @param month 0 for January .. 11 for December
     */
    fun getSeasonId(month: Int): String = months[month]

    /**
     * The season at the given local time (milliseconds counted in local time, as TimeUtil gives).
     */
    fun getSeasonIdAt(localTime: Long): String {
        // With GMT no offset is applied: a local time of 0 reads as January 1, so NORTH gives
        // winter.
        val c = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
        c.timeInMillis = localTime
        return getSeasonId(c.get(Calendar.MONTH))
    }

    companion object {
        const val SPRING = "spring"
        const val SUMMER = "summer"
        const val AUTUMN = "autumn"
        const val WINTER = "winter"

        /**
         * The season ids that name season folders of a landscape.
         */
        val SEASONS = listOf(SPRING, SUMMER, AUTUMN, WINTER)

        /**
         * December through February are winter, and each later season covers three months starting
         * in March, June and September.
         */
        val NORTH = SeasonMap(arrayOf(
            WINTER, WINTER, SPRING, SPRING, SPRING, SUMMER,
            SUMMER, SUMMER, AUTUMN, AUTUMN, AUTUMN, WINTER))

        /**
         * NORTH moved by six months: January is summer and July is winter.
         */
        val SOUTH = SeasonMap(arrayOf(
            SUMMER, SUMMER, AUTUMN, AUTUMN, AUTUMN, WINTER,
            WINTER, WINTER, SPRING, SPRING, SPRING, SUMMER))

        /**
         * Latitude 0 counts as northern.
         */
        fun forLatitude(latitude: Double): SeasonMap = if (latitude < 0) SOUTH else NORTH
    }
}
