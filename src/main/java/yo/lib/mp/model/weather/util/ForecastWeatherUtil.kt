/*
 * Keeps, in input order, the intervals overlapping from..to; an interval ending exactly at from or
 * starting at to is excluded.
 */
package yo.lib.mp.model.weather.util

import yo.lib.mp.model.weather.WeatherInterval

fun findForecastIntervalsFor(intervals: List<WeatherInterval>, from: Long, to: Long): List<WeatherInterval> {
    val result = ArrayList<WeatherInterval>()
    for (interval in intervals) {
        if (interval.end > from && interval.start < to) {
            result.add(interval)
        }
    }
    return result
}
