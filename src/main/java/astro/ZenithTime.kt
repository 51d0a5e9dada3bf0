/*
 * Finds the moment of highest sun by sampling the receiver's own update(). The receiver's sun and
 * moon positions are therefore left at the last sampled time, not at the returned moment. Callers
 * that need positions for a particular time must call update() again.
 */
package astro

import geo.EarthPosition
import time.TimeUtil

/**
 * The moment of the local day (starting at localDayStart, local milliseconds) when the sun stands
 * highest at the earth position, as GMT milliseconds: the sun's elevation is computed every
 * [ZENITH_STEP_MILLIS] through the day, then around the best one minute by minute.
 */
fun SunMoonState.computeZenithTime(localDayStart: Long, timeZone: Float, earthPosition: EarthPosition): Long {
    // The local start of the day is shifted by the zone offset into GMT, the time base update()
    // expects.
    val dayStart = TimeUtil.localToGmt(localDayStart, timeZone)
    // Coarse pass: every 10 minutes from the day's start to the next day's start inclusive, 145
    // samples.
    var best = highest(dayStart, dayStart + TimeUtil.DAY, ZENITH_STEP_MILLIS, earthPosition)
    // Fine pass: each minute within 10 minutes either side of the coarse winner, 21 samples. This
    // can reach slightly outside the day.
    best = highest(best - ZENITH_STEP_MILLIS, best + ZENITH_STEP_MILLIS, TimeUtil.MINUTE, earthPosition)
    return best
}

private fun SunMoonState.highest(from: Long, to: Long, step: Long, earthPosition: EarthPosition): Long {
    var best = from
    var bestElevation = Double.NEGATIVE_INFINITY
    var t = from
    // Inclusive, so the end of the range is sampled too.
    while (t <= to) {
        update(t, earthPosition)
        // Strict comparison keeps the earliest sample when two elevations are equal.
        if (sunPosition.elevation > bestElevation) {
            bestElevation = sunPosition.elevation
            best = t
        }
        t += step
    }
    return best
}

private const val ZENITH_STEP_MILLIS = 10 * 60 * 1000L
