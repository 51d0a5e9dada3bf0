/*
 * Gathers time helpers over epoch milliseconds: clock reads with an optional user correction,
 * ISO-8601 formatting and parsing, and day arithmetic. A local time is a GMT time shifted by a
 * zone offset in fractional hours, so the same day math serves both; zone 5.5 shifts by 19,800,000
 * ms. Day math uses floorMod and floorDiv, so times before the epoch round down to the earlier
 * day; startOfDay(-1) gives -86,400,000. dayOfWeek counts whole days plus 4 modulo 7, so day 3
 * after the epoch gives 0 + 1, a Sunday.
 */
package time

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Time in milliseconds since the epoch, GMT unless a name says local.
 */
object TimeUtil {
    const val SECOND = 1000L
    /**
     * MINUTE is 60,000 ms, HOUR 3,600,000 and DAY 86,400,000.
     */
    const val MINUTE = 60 * SECOND
    const val HOUR = 60 * MINUTE
    const val DAY = 24 * HOUR

    /**
     * parseDate tries these in order: with zone, with milliseconds and zone, without zone, date
     * only. The first full match wins.
     */
    private val dateFormats = listOf("yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")

    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

    /**
     * The user's correction of the device clock, in minutes; getCurrentTime() adds it.
     */
    private var gmtCorrectionMinutes = 0

    @JvmStatic
    fun setGmtCorrectionMinutes(minutes: Int) {
        // Minutes may be negative. The correction reaches getCurrentTime, systemTimeMillis and the
        // zone helpers built on them, but not now, nowMillis or deviceTimeMillis.
        gmtCorrectionMinutes = minutes
    }

    /**
     * The current time with the user's clock correction applied.
     */
    @JvmStatic
    fun getCurrentTime(): Long = System.currentTimeMillis() + gmtCorrectionMinutes * MINUTE

    /**
     * Reads the raw device clock, like now and deviceTimeMillis, without the user's correction.
     */
    @JvmStatic
    fun nowMillis(): Long = System.currentTimeMillis()

    /**
     * GMT date and time without a zone suffix, e.g. "2024-05-01T12:30:00".
     */
    @JvmStatic
    fun formatGmt(time: Long): String = gmtFormat("yyyy-MM-dd'T'HH:mm:ss").format(time)

    /**
     * An ISO-8601 date or date-time; without a zone it is read as GMT. Null when the text is none
     * of these.
     */
    @JvmStatic
    fun parseDate(text: String): Long? {
        for (pattern in dateFormats) {
            val format = gmtFormat(pattern)
            // Non-lenient, so an out-of-range field such as month 13 fails to parse instead of
            // rolling over.
            format.isLenient = false
            try {
                val position = java.text.ParsePosition(0)
                // parse with a position returns null on failure instead of throwing, and continue
                // moves on to the next pattern.
                val date = format.parse(text, position) ?: continue
                // The whole text must be consumed. The date-only pattern reads just the date part
                // of a full date-time, and this check rejects that partial match.
                if (position.index == text.length) return date.time
            } catch (e: ParseException) {
            }
        }
        // Empty text, or text that no pattern matches, ends here.
        return null
    }

    /**
     * The GMT date-time as ISO-8601, e.g. 2024-05-01T12:30:00Z; 0 means no date and gives "null".
     */
    @JvmStatic
    fun formatDate(time: Long): String = if (time == 0L) "null" else gmtFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(time)

    /**
     * The GMT date-time as ISO-8601, as formatDate gives it; null for 0, which means no date.
     */
    @JvmStatic
    fun formatTimestamp(time: Long): String? = if (time == 0L) null else formatDate(time)

    /**
     * Reads what formatTimestamp wrote; null or text that is not a date gives 0.
     */
    @JvmStatic
    fun parseTimestamp(text: String?): Long = text?.let { parseDate(it) } ?: 0L

    /**
     * Same as formatDate, including "null" for 0.
     */
    @JvmStatic
    fun format(time: Long): String = formatDate(time)

    /**
     * The time as date and time of day, without a zone, e.g. 2024-05-01 12:30:05.
     */
    @JvmStatic
    fun formatTime(time: Long): String = gmtFormat("yyyy-MM-dd HH:mm:ss").format(time)

    /**
     * GMT time of the device clock as it is.
     */
    @JvmStatic
    fun deviceTimeMillis(): Long = System.currentTimeMillis()

    /**
     * GMT time the app goes by: the device clock with the user's correction.
     */
    @JvmStatic
    fun systemTimeMillis(): Long = getCurrentTime()

    /**
     * Local time is kept as milliseconds too: the GMT time shifted by the zone offset in hours, so
     * its day and hour fields read as the wall clock in that zone.
     */
    @JvmStatic
    fun gmtToLocal(gmt: Long, timeZone: Float): Long = gmt + (timeZone * HOUR).toLong()

    /**
     * The inverse of gmtToLocal: zone 2 subtracts 7,200,000 ms.
     */
    @JvmStatic
    fun localToGmt(local: Long, timeZone: Float): Long = local - (timeZone * HOUR).toLong()

    /**
     * Start of the day the time falls in, also for times before 1970.
     */
    @JvmStatic
    fun startOfDay(time: Long): Long = time - Math.floorMod(time, DAY)

    /**
     * Same as startOfDay.
     */
    @JvmStatic
    fun dayStart(time: Long): Long = startOfDay(time)

    /**
     * The local time now in the zone (hours from GMT), whose day the time bar shows.
     */
    @JvmStatic
    fun zoneDayStart(timeZone: Float): Long = gmtToLocal(systemTimeMillis(), timeZone)

    /**
     * The start of the day of a local time.
     */
    @JvmStatic
    fun gmtDayStart(time: Long): Long = startOfDay(time)

    /**
     * Hours since the start of the time's day, e.g. 13.5 at half past one in the afternoon.
     */
    @JvmStatic
    fun hoursSinceMidnight(time: Long): Float = Math.floorMod(time, DAY).toFloat() / HOUR

    /**
     * The local time now in a zone of the given offset in hours.
     */
    @JvmStatic
    fun localTime(timeZone: Float): Long = zoneDayStart(timeZone)

    /**
     * GMT time of the local midnight that starts a local date.
     */
    @JvmStatic
    fun midnightUtc(localDate: Long, timeZone: Float): Long = localToGmt(startOfDay(localDate), timeZone)

    /**
     * Day of the week of a local time, 1 for Sunday to 7 for Saturday (1970-01-01 was a Thursday).
     */
    @JvmStatic
    fun dayOfWeek(time: Long): Int = Math.floorMod(Math.floorDiv(time, DAY) + 4, 7L).toInt() + 1

    /**
     * Milliseconds since the start of time's day.
     */
    @JvmStatic
    fun timeOfDayMillis(time: Long): Long = Math.floorMod(time, DAY)

    /**
     * Whole days from the day of t2 to the day of t1; 0 when both fall on the same day.
     */
    @JvmStatic
    fun difference(t1: Long, t2: Long): Long = (startOfDay(t1) - startOfDay(t2)) / DAY

    /**
     * The local time of the start of the day; month counts from 1.
     */
    @JvmStatic
    fun date(year: Int, month: Int, day: Int): Long {
        // A GMT calendar takes the fields as they stand, with no device offset.
        val calendar = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US)
        // clear zeroes the time fields that set(year, month, day) leaves alone, so the result is
        // that day's midnight.
        calendar.clear()
        // Calendar months count from 0, so month 1 is passed as 0.
        calendar.set(year, month - 1, day)
        return calendar.timeInMillis
    }

    /**
     * The GMT time of a local time of the device's time zone.
     */
    @JvmStatic
    fun toGmt(local: Long): Long = local - TimeZone.getDefault().getOffset(local)

    /**
     * Makes a new GMT formatter for each call. Locale.US keeps the digits ASCII whatever the
     * device locale.
     */
    private fun gmtFormat(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }
}
