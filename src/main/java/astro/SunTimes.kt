/*
 * Computes sunrise and sunset for one local date, once, in the constructor. The local midnight and
 * time zone pick the date's noon as a whole day count from J2000. From that come the solar transit
 * and the sun's declination. The hour angle at which the sun's centre reaches the mode's altitude
 * is placed on either side of the transit. Results are milliseconds after the given midnight,
 * clamped to 0 or DAY on days with no crossing.
 */
package astro

import geo.EarthPosition
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.roundToLong
import kotlin.math.sin

/**
 * Sunrise and sunset of one local day at a place, by the sunrise equation (about a minute off at
 * most away from the poles).
 *
 * @param midnight GMT time of the local midnight that starts the day
 * @param timeZone the place's offset from GMT in hours
 * @param mode "sunRiseSet": the sun's upper edge on the horizon, with refraction
 */
class SunTimes(
    private val earthPosition: EarthPosition,
    private val midnight: Long,
    private val timeZone: Float,
    mode: String
) {
    private val sunriseMillis: Long
    private val sunsetMillis: Long

    init {
        // Only one mode exists: at -0.833° of centre altitude the sun's refracted upper edge
        // touches the horizon. Any other mode throws before anything is computed.
        val altitude = when (mode) {
            "sunRiseSet" -> -0.833
            else -> throw IllegalArgumentException("Unknown mode: $mode")
        }
        val lat = earthPosition.latitude * RAD
        // Whole days since 2000-01-01 12:00 GMT to noon GMT of the local date
        val localDateStart = midnight + (timeZone * HOUR).toLong()
        // Example: for a local midnight of 2000-01-02 in zone 0, this is J2000 noon + 12 h. Adding
        // 12 h and removing J2000 leaves 24 h, so n = 1. floorDiv keeps dates before 2000 from
        // rounding toward zero.
        val n = Math.floorDiv(localDateStart + DAY / 2 - J2000_NOON_MILLIS, DAY).toDouble()
        // Mean solar noon at this longitude, in days since J2000
        val jStar = n + 0.0009 - earthPosition.longitude / 360.0
        // Mean anomaly of the sun in degrees at the transit estimate.
        val m = normalizeDegrees(357.5291 + 0.98560028 * jStar)
        val mr = m * RAD
        val c = 1.9148 * sin(mr) + 0.02 * sin(2 * mr) + 0.0003 * sin(3 * mr)
        // Ecliptic longitude in radians, with the same 180° and perihelion terms as in
        // SunMoonState.
        val lambda = normalizeDegrees(m + c + 180.0 + 102.9372) * RAD
        // The sine terms shift the transit by up to about 7.6 and 9.9 minutes respectively.
        val transit = jStar + 0.0053 * sin(mr) - 0.0069 * sin(2 * lambda)
        val declination = asin(sin(lambda) * sin(23.4397 * RAD))
        // Cosine of the hour angle at which the sun's centre reaches the altitude; outside -1..1
        // the sun never crosses it that day.
        val cosHourAngle = (sin(altitude * RAD) - sin(lat) * sin(declination)) / (cos(lat) * cos(declination))
        // Transit as milliseconds after the given local midnight, rounded to the nearest
        // millisecond.
        val transitMillis = J2000_NOON_MILLIS + (transit * DAY).roundToLong() - midnight
        when {
            // The sun stays below: it never rises, so the whole day counts as before sunrise.
            cosHourAngle > 1 -> {
                sunriseMillis = DAY
                sunsetMillis = 0L
            }
            // The sun stays above: risen at the day's start, set at its end.
            cosHourAngle < -1 -> {
                sunriseMillis = 0L
                sunsetMillis = DAY
            }
            else -> {
                // For example, cosHourAngle = 0 gives acos = π/2, a quarter of DAY: sunrise is 6 h
                // before transit and sunset 6 h after.
                val halfDay = (acos(cosHourAngle) / (2 * PI) * DAY).roundToLong()
                sunriseMillis = transitMillis - halfDay
                sunsetMillis = transitMillis + halfDay
            }
        }
    }

    /**
     * Milliseconds from the local midnight to sunrise; DAY when the sun does not rise that day,
     * 0 when it does not set.
     */
    fun sunriseMillis(): Long = sunriseMillis

    /**
     * Milliseconds from the local midnight to sunset; 0 when the sun does not rise that day, DAY
     * when it does not set.
     */
    fun sunsetMillis(): Long = sunsetMillis

    private companion object {
        const val HOUR = 3600_000L
        const val DAY = 24 * HOUR
        // 2000-01-01T12:00:00Z, Julian day 2451545.0
        const val J2000_NOON_MILLIS = 946728000000L
        const val RAD = PI / 180.0

        /**
         * The double modulo handles negative input: -30 gives 330, and 370 gives 10.
         */
        fun normalizeDegrees(value: Double): Double = ((value % 360.0) + 360.0) % 360.0
    }
}
