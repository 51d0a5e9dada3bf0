/*
 * Drives spawning and movement from ticks: each running tick counts the pause down by dt, and once
 * it reaches 0 draws a new pause and calls spawn, then always calls doTick. The pause starts at 0,
 * so the first running tick spawns at once. With params 1 and 1 the pause is always 4000 ms; 0.5
 * and 1.5 give 2000 to 6000 ms.
 */
package street

import random.RandomSource

/**
 * Brings actors onto the street and moves them while running. A new actor comes after a pause of
 * [BASE_PAUSE_MS] times a factor between [params] [PARAM_START] and [PARAM_END].
 */
abstract class Controller(val streetLife: StreetLife) {
    val params = floatArrayOf(1f, 1f)

    var isRunning = true
        private set

    private var pauseMs = 0f

    fun setRunning(value: Boolean) {
        isRunning = value
    }

    /**
     * @param dt milliseconds passed
     */
    fun tick(dt: Long) {
        // A stopped controller neither counts down nor moves its actors, so the pause resumes
        // where it left off when running is set again.
        if (!isRunning) return
        pauseMs -= dt
        if (pauseMs <= 0) {
            pauseMs = BASE_PAUSE_MS * (params[PARAM_START] + RandomSource.nextFloat() * (params[PARAM_END] - params[PARAM_START]))
            spawn()
        }
        doTick(dt)
    }

    protected abstract fun spawn()

    protected abstract fun doTick(dt: Long)

    open fun dispose() {
        isRunning = false
    }

    companion object {
        const val PARAM_START = 0
        const val PARAM_END = 1
        const val BASE_PAUSE_MS = 4000f
    }
}
