/*
 * Covers AutoRepeater's retry timing and count, the formatting helpers formatCompact,
 * formatDouble, formatCurrency and formatMap, and LogBuffer's recentLog. It runs under Robolectric
 * so the repeater can post to a main looper whose clock the test advances by hand.
 */
package app.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppUtilTest {
    @Test
    fun autoRepeaterRetriesWithGrowingDelaysAndCancelTakesBackTheCount() {
        var calls = 0
        val repeater = AutoRepeater { calls++ }
        // The intervals are in seconds: after scheduling, 999 ms runs nothing and the next
        // millisecond runs the first call.
        repeater.setIntervals(intArrayOf(1, 5))
        repeater.scheduleNextRetry()
        ShadowLooper.idleMainLooper(999, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(0, calls)
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(1, calls)
        repeater.scheduleNextRetry()
        // Cancelling the pending retry takes back the count it added, which leaves the count at 1.
        repeater.cancelRetry()
        assertEquals(1, repeater.getRetryCount())
        repeater.scheduleNextRetry()
        // Two schedules in a row raise the count to 3, yet only one call lands in the next 5
        // seconds.
        repeater.scheduleNextRetry()
        ShadowLooper.idleMainLooper(5000, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(2, calls)
        assertEquals(3, repeater.getRetryCount())
        repeater.dispose()
    }

    @Test
    fun compactNumbersCurrencyAndLogTail() {
        assertEquals("999", formatCompact(999))
        // 1,999 gives "1.9k", so the extra digit is cut rather than rounded up.
        assertEquals("1.9k", formatCompact(1_999))
        assertEquals("2.5M", formatCompact(2_500_000))
        // 3,000,000,000 is past Int range, so it is a Long literal, and it comes out as the
        // infinity sign.
        assertEquals("\u221e", formatCompact(3_000_000_000))
        assertEquals("1.50", formatDouble(1.5, "%.2f"))
        assertTrue(formatCurrency("EUR", 240_000_000).contains("20"))
        LogBuffer.buffer = "x".repeat(12_000)
        // From 12,000 characters only the last 10,000 are kept, behind a "[cut]" marker.
        assertEquals("[cut]" + "x".repeat(10_000), LogBuffer.recentLog)
        assertEquals("a: 1\nb: 2\n", formatMap(linkedMapOf("a" to "1", "b" to "2")))
    }
}
