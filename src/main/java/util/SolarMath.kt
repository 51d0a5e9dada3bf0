/*
 * Converts the time of day at a GMT instant into an angle: at 06:00 GMT and 15 degrees an hour it
 * gives 90.
 */
package util

import time.TimeUtil

object SolarMath {
    /**
     * The angle the sun has turned since midnight GMT at gmt (ms), at degreesPerHour (15 for the
     * earth's turn).
     */
    @JvmStatic
    fun sunAngle(gmt: Long, degreesPerHour: Float): Float =
        TimeUtil.timeOfDayMillis(gmt) / TimeUtil.HOUR.toFloat() * degreesPerHour
}
