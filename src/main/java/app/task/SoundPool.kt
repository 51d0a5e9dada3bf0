/*
 * Caches one SoundInstance per path and tracks disposed, accepting and paused state, leaving
 * playback to the platform subclass. Instances come from getOrCreateSound, which must run on the
 * worker thread. prepareSound and loadSound both stop the pool accepting and return an instance
 * marked unassigned.
 */
package app.task

import app.util.workerThread
import audio.SoundPlayer
import rs.lib.mp.thread.ThreadController

abstract class SoundPool(private val manager: SoundManager) {
    private var disposed = false
    private var accepting = true
    private var paused = false
    private val sounds = HashMap<String, SoundInstance>()
    /**
     * Construction throws IllegalStateException when there is no worker thread.
     */
    private val dispatcher = checkNotNull(workerThread)

    abstract fun createSound(path:String): SoundInstance

    abstract fun startSound(
        path: String,
        volume: Float,
        pan: Float,
        loops: Int = 0
    )

    abstract fun onDispose()
    abstract fun onPausedChanged(value: Boolean)

    fun getManager() = manager

    /**
     * Each held sound gets pause() before the map is cleared, and onDispose runs last, after the
     * pool holds no instances.
     */
    fun dispose() {
        disposed = true
        for (sound in sounds.values) {
            sound.pause()
        }

        sounds.clear()

        onDispose()
    }

    protected fun getSounds() = sounds

    protected fun getDispatcher(): ThreadController {
        return dispatcher
    }

    fun isAccepting(): Boolean = accepting

    fun isDisposed(): Boolean = disposed

    fun prepareSound(path: String): SoundInstance {
        // The pool stops accepting before the lookup; the returned instance has stream id -1, so
        // isUnassigned is true.
        accepting = false
        val sound = getOrCreateSound(path)
        sound.setStreamId(-1)
        return sound
    }

    fun getOrCreateSound(path: String): SoundInstance {
        dispatcher.assertThread()
        // Repeated calls with one path return the same instance until dispose clears the map.
        var sound = sounds[path]
        if (sound == null) {
            sound = createSound(path)
            sounds[path] = sound
        }
        return sound
    }

    fun setAccepting(value: Boolean) {
        this.accepting = value
    }

    fun setPaused(value: Boolean) {
        // Unchanged values return early, so onPausedChanged runs only on a real change.
        if (this.paused == value) {
            return
        }
        paused = value
        onPausedChanged(value)
    }

    companion object {
        /**
         * A new instance of the path in the player's pool; the pool is released with the player.
         */
        fun createSound(player: SoundPlayer, path: String): SoundInstance = player.getPool().createSound(path)

        /**
         * Each call makes a new pool holding a single looping, unassigned instance, and through
         * getOrCreateSound it must run on the worker thread.
         */
        fun loadSound(manager: SoundManager, path: String): SoundInstance {
            val pool = SoundFactory.createSoundPool(manager)
            pool.setAccepting(false)
            val sound = pool.getOrCreateSound(path)
            sound.setStreamId(-1)
            sound.setLooping(true)
            return sound
        }
    }
}
