/*
 * Drives a landscape's lightning from its ticks. Each tick checks the weather, counts down to the
 * next bolt, then builds and starts a Bolt with a random distance, slot and thunder delay. The
 * three callback objects are made once and shared by all bolts; they turn each Bolt completion
 * into a ThunderboltEvent on the matching signal. Preload is asked for at most once per instance.
 */
package thunderbolt

import context.LandscapeContext
import random.RandomSource
import rs.lib.mp.event.Signal

/**
 * The thunderstorm over a landscape. While the moment's weather has one (a thunderstorm chance
 * above 0) and the landscape's context ticks, bolts strike now and then, each on one of three
 * slots across the sky (-1 left, 0 middle, 1 right). A storm first asks for what the lightning is
 * drawn with ([onPreloadRequest]); each bolt is told as a [ThunderboltEvent] when it flashes
 * ([onBoltStart]), when the flash is over ([onBoltStateChange]) and when it is done
 * ([onBoltFinish]). The bolts have no thunder sound: the app has no sound file for it.
 */
class Thunder(private val context: LandscapeContext) {
    val onPreloadRequest = Signal<Any?>()
    val onBoltStart = Signal<Any?>()
    val onBoltFinish = Signal<Any?>()
    val onBoltStateChange = Signal<Any?>()

    /**
     * This is the time left until the next bolt. It resets to FIRST_BOLT_MS whenever no storm is
     * on, so each new storm's first bolt strikes about a second after it begins.
     */
    private var untilNextMs = FIRST_BOLT_MS
    /**
     * This flag is never reset, so a storm after a calm spell does not ask for preload again.
     */
    private var preloadRequested = false

    private val startListener = callback { onBoltStart.dispatch(ThunderboltEvent(BOLT_START, it)) }
    private val midListener = callback { onBoltStateChange.dispatch(ThunderboltEvent(BOLT_STATE_CHANGE, it)) }
    private val endListener = callback { onBoltFinish.dispatch(ThunderboltEvent(BOLT_FINISH, it)) }

    /**
     * Any thunderstorm value above 0, however small, counts as a storm.
     */
    fun isStorm(): Boolean = context.getWeather().sky.thunderstorm.value > 0f

    /**
     * The landscape ticked, deltaMs after the previous tick.
     */
    fun tick(deltaMs: Long) {
        if (!isStorm()) {
            untilNextMs = FIRST_BOLT_MS
            return
        }
        if (!preloadRequested) {
            preloadRequested = true
            onPreloadRequest.dispatch(null)
        }
        untilNextMs -= deltaMs
        // A long tick can overshoot, and the part below 0 is dropped rather than carried over, so
        // one tick fires at most one bolt.
        if (untilNextMs > 0) return
        // The pause is uniform between 4000 and 15000 ms; nextFloat 0.5 gives 4000 + 5500 = 9500
        // ms.
        untilNextMs = MIN_PAUSE_MS + (RandomSource.nextFloat() * (MAX_PAUSE_MS - MIN_PAUSE_MS)).toLong()
        strike()
    }

    private fun strike() {
        // The distance is uniform from 500 to 5000, and the thunder delay follows from it: 1700
        // gives 1700 / 340 * 1000 = 5000 ms.
        val distance = MIN_DISTANCE + RandomSource.nextFloat() * (MAX_DISTANCE - MIN_DISTANCE)
        // the thunder comes as late as sound takes over the distance
        val bolt = Bolt(distance, 1L, FLASH_MS, (distance / SOUND_SPEED * 1000).toLong())
        // nextFloat times 3 truncates to 0, 1 or 2, is capped at 2, and minus 1 gives -1, 0 or 1;
        // 0.7 gives 2.1, then 2, then 1, the right slot.
        bolt.slot = (RandomSource.nextFloat() * 3).toInt().coerceAtMost(2) - 1f
        bolt.sound = context.getSoundPool()
        bolt.startListener = startListener
        bolt.midListener = midListener
        bolt.endListener = endListener
        // The listeners are attached before start, so any callback that start fires reaches them.
        bolt.start()
    }

    /**
     * Wraps a lambda as a Bolt.BoltCallback whose onComplete passes the finished bolt on.
     */
    private fun callback(block: (Bolt) -> Unit) = object : Bolt.BoltCallback() {
        override fun onComplete(bolt: Bolt) = block(bolt)
    }

    companion object {
        const val BOLT_START = "boltStart"
        const val BOLT_FINISH = "boltFinish"
        const val BOLT_STATE_CHANGE = "boltStateChange"

        private const val FIRST_BOLT_MS = 1000L
        private const val MIN_PAUSE_MS = 4000L
        private const val MAX_PAUSE_MS = 15000L
        private const val FLASH_MS = 250L
        private const val MIN_DISTANCE = 500f
        private const val MAX_DISTANCE = 5000f
        private const val SOUND_SPEED = 340f
    }
}
