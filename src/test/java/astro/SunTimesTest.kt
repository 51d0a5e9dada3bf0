/*
 * Checks SunTimes against published sunrise and sunset times and against the two polar cases. Each
 * SunTimes gets the place, the epoch millis of local midnight and the zone offset in hours. Its
 * results are millis counted from that midnight.
 */
package astro

import geo.EarthPosition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate
import java.time.ZoneOffset
import kotlin.math.abs

class SunTimesTest {
    /**
     * Midnight is taken at a fixed offset rather than in a zone with rules, so the caller passes
     * the daylight-saving offset itself, such as 1 for London in June.
     */
    private fun localMidnight(date: LocalDate, timeZone: Int): Long =
        date.atStartOfDay(ZoneOffset.ofHours(timeZone)).toInstant().toEpochMilli()

    private fun assertNear(expectedHour: Int, expectedMinute: Int, actualMillis: Long) {
        // Turns the clock time into millis after midnight and accepts results within three minutes
        // either way; for example, 4:43 is 283 min, which is 16,980,000 ms.
        val expected = (expectedHour * 60L + expectedMinute) * 60_000L
        assertTrue("expected $expectedHour:$expectedMinute, got ${actualMillis / 60_000.0} min",
            abs(actualMillis - expected) <= 3 * 60_000L)
    }

    @Test
    fun sunriseAndSunsetMatchPublishedTimes() {
        // London, 2024-06-21, BST: sunrise 04:43, sunset 21:21
        val london = SunTimes(EarthPosition(51.5074, -0.1278), localMidnight(LocalDate.of(2024, 6, 21), 1), 1f, "sunRiseSet")
        assertNear(4, 43, london.sunriseMillis())
        assertNear(21, 21, london.sunsetMillis())
        // Sydney, 2024-12-21, AEDT: sunrise 05:41, sunset 20:05
        val sydney = SunTimes(EarthPosition(-33.8688, 151.2093), localMidnight(LocalDate.of(2024, 12, 21), 11), 11f, "sunRiseSet")
        assertNear(5, 41, sydney.sunriseMillis())
        assertNear(20, 5, sydney.sunsetMillis())
    }

    @Test
    fun polarNightAndPolarDay() {
        val tromso = EarthPosition(69.6492, 18.9553)
        val night = SunTimes(tromso, localMidnight(LocalDate.of(2024, 12, 21), 1), 1f, "sunRiseSet")
        // With no sunrise all day, sunrise reads as the end of the day and sunset as its start;
        // under the midnight sun it is the other way round.
        assertEquals(24 * 3600_000L, night.sunriseMillis())
        assertEquals(0L, night.sunsetMillis())
        val day = SunTimes(tromso, localMidnight(LocalDate.of(2024, 6, 21), 2), 2f, "sunRiseSet")
        assertEquals(0L, day.sunriseMillis())
        assertEquals(24 * 3600_000L, day.sunsetMillis())
    }
}
