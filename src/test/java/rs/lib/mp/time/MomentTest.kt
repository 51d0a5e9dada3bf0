/*
 * Checks how a Moment converts between a GMT instant and local wall time for whole and fractional
 * zones, when it notifies listeners, and how it tells live, today and tomorrow apart. It also
 * checks TimeUtil's day arithmetic and clock correction. Each test builds its own Moment; only
 * TimeUtil's GMT correction is shared, so it is reset afterwards.
 */
package rs.lib.mp.time

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import time.TimeUtil

@RunWith(RobolectricTestRunner::class)
class MomentTest {
    // 2024-05-01 22:30 GMT
    private val gmt = 1714602600000L

    @Test
    fun localDayAndHourFollowTheTimeZone() {
        val moment = Moment(gmt)
        moment.timeZone = 3f
        // 22:30 GMT is 01:30 of the next day at GMT+3.
        assertEquals(1.5f, moment.localRealHour, 1e-4f)
        // The local day start is that calendar date's midnight on the GMT scale, startOfDay(gmt) +
        // DAY, not the instant the local day began.
        assertEquals(TimeUtil.startOfDay(gmt) + TimeUtil.DAY, moment.getLocalDayStart())

        var changes = 0
        moment.changeEvent.add { changes++ }
        moment.localRealHour = 14.5f
        // Setting the hour fires changeEvent exactly once.
        assertEquals(1, changes)
        assertEquals(14.5f, moment.localRealHour, 1e-4f)
        // 14:30 local at GMT+3 is 11:30 GMT of that local day.
        assertEquals(TimeUtil.startOfDay(gmt) + TimeUtil.DAY + 11 * TimeUtil.HOUR + 30 * TimeUtil.MINUTE, moment.gmt)

        // With localLock the wall time stays when the zone changes; without it gmt stays.
        moment.localLock = true
        moment.timeZone = 5f
        // Locked, the switch from GMT+3 to GMT+5 keeps 14:30 on the wall, so gmt moves two hours
        // earlier.
        assertEquals(14.5f, moment.localRealHour, 1e-4f)
        moment.localLock = false
        val before = moment.gmt
        moment.timeZone = -4f
        // Unlocked, the same instant read at GMT-4 is nine hours behind GMT+5, so the wall time
        // becomes 05:30.
        assertEquals(before, moment.gmt)
    }

    @Test
    fun todayAndTomorrowAreLocalDays() {
        val now = TimeUtil.systemTimeMillis()
        val moment = Moment()
        // Zone 0 makes the local day the GMT day, so now + DAY is surely tomorrow's date.
        moment.timeZone = 0f
        assertTrue(moment.isLive())
        assertTrue(moment.isToday())

        moment.setLocalDay(now + TimeUtil.DAY)
        assertFalse(moment.isLive())
        assertTrue(moment.isTomorrow())
        assertFalse(moment.isToday())
        // The assertion expects setLocalDay to put the moment at 15:00 local on the chosen day.
        assertEquals(15f, moment.localRealHour, 1e-4f)
        assertTrue(moment.dispatchChanged())
        // dispatchChanged reports the pending change once; the second call finds nothing left.
        assertFalse(moment.dispatchChanged())

        moment.setLive()
        assertTrue(moment.isToday())
        // Back to live, the moment equals a freshly made live one at zone 0.
        assertEquals(Moment().apply { timeZone = 0f }, moment)
    }

    @Test
    fun timeUtilDayArithmetic() {
        assertEquals(gmt + 3 * TimeUtil.HOUR, TimeUtil.gmtToLocal(gmt, 3f))
        assertEquals(gmt, TimeUtil.localToGmt(TimeUtil.gmtToLocal(gmt, 5.5f), 5.5f))
        // Day starts floor rather than truncate: one millisecond before the epoch belongs to the
        // previous day, whose start is -DAY.
        assertEquals(-TimeUtil.DAY, TimeUtil.startOfDay(-1L))
        assertEquals(0L, TimeUtil.difference(gmt, TimeUtil.startOfDay(gmt)))
        // difference counts whole days from the second argument to the first, so a second instant
        // one day later gives -1.
        assertEquals(-1L, TimeUtil.difference(gmt, gmt + TimeUtil.DAY))
        TimeUtil.setGmtCorrectionMinutes(10)
        try {
            val diff = TimeUtil.systemTimeMillis() - TimeUtil.deviceTimeMillis()
            // The two clock reads are not simultaneous, so up to a second of slack below the 10
            // minute offset is allowed.
            assertTrue(diff in 10 * TimeUtil.MINUTE - 1000..10 * TimeUtil.MINUTE)
        } finally {
            // The correction is static, so it is undone even when the assertion fails, and later
            // tests see device time.
            TimeUtil.setGmtCorrectionMinutes(0)
        }
    }
}
