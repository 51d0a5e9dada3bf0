/*
 * Drives a Bolt through its timed phases on the paused main looper and records the start, mid and
 * end callbacks in order. With these timings start fires at 100 ms and mid 50 ms later. With a
 * sound id the end comes 200 ms after mid; without one all three have fired by 150 ms. Calling
 * finish during the flash delivers mid and end together.
 */
package thunderbolt

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BoltTest {
    private val calls = ArrayList<String>()

    /**
     * Each callback appends its name to calls, so the order of phases is checked as a list.
     */
    private fun bolt(soundId: String?): Bolt {
        val bolt = Bolt(1f, 100, 50, 200)
        bolt.soundId = soundId
        bolt.startListener = callback("start")
        bolt.midListener = callback("mid")
        bolt.endListener = callback("end")
        return bolt
    }

    private fun callback(name: String) = object : Bolt.BoltCallback() {
        override fun onComplete(bolt: Bolt) {
            calls.add(name)
        }
    }

    /**
     * Advances the paused looper's clock by ms, running every post that falls due.
     */
    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    @Test
    fun flashThenMidThenThunderOnTheTimer() {
        val bolt = bolt("thunder")
        bolt.start()
        idle(99)
        assertEquals(emptyList<String>(), calls)
        idle(1)
        assertEquals(listOf("start"), calls)
        // isStarting is true from start until mid.
        assertTrue(bolt.isStarting)
        idle(50)
        assertEquals(listOf("start", "mid"), calls)
        assertFalse(bolt.isStarting)
        idle(199)
        assertEquals(2, calls.size)
        // Without a sound pool the thunder is silent, but the bolt still ends.
        idle(1)
        // The end lands at 100 + 50 + 200 = 350 ms.
        assertEquals(listOf("start", "mid", "end"), calls)
    }

    @Test
    fun withoutSoundItEndsAfterMidAndFinishingWhileFlashedStillGivesMid() {
        bolt(null).start()
        idle(150)
        assertEquals(listOf("start", "mid", "end"), calls)

        calls.clear()
        val flashed = bolt("thunder")
        flashed.start()
        idle(100)
        flashed.finish()
        assertEquals(listOf("start", "mid", "end"), calls)
        idle(1000)
        // finish also dropped the pending timers: a second later no callback has fired again.
        assertEquals(3, calls.size)
    }
}
