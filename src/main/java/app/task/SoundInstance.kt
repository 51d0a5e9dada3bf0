/*
 * Base for one playable instance of a sound file that keeps its pan, volume, mute, looping and
 * stream id and forwards changes to subclass hooks. The player task is created lazily on the first
 * getPlayer and reused afterwards, and start runs onStart only once.
 */
package app.task

import app.util.mainThreadPool
import app.util.workerThread
import kotlin.math.max
import kotlin.math.min

abstract class SoundInstance(private val path:String) {
    private var label:String? = null
    private var pan:Float = 0F
    private var speed:Float = 1F
    private var volume:Float = 1F
    /**
     * -1 marks an instance with no stream assigned; the initial 0 does not count as unassigned.
     */
    private var streamId:Int = 0
    private var started:Boolean = false
    private var looping:Boolean = false
    private var muted:Boolean = false
    /**
     * Falls back to the main thread pool when no worker thread exists.
     */
    private val dispatcher = workerThread ?: mainThreadPool
    private val player = lazy { createPlayer() }

    fun start() {
        if (started) return
        started = true
        onStart()
    }

    abstract fun createPlayer(): BackgroundTask
    abstract fun onStart()
    abstract fun onPanChanged(value:Float)
    abstract fun onMutedChanged(value:Boolean)
    abstract fun onVolumeChanged(value:Float)
    abstract fun pause()
    abstract fun resume()

    fun getPlayer(): BackgroundTask {
        return player.value
    }

    fun getStreamId() = streamId

    fun getLabel() = label

    fun getPan() = pan

    fun getPath() = path

    fun getSpeed() = speed

    fun getVolume() = volume

    fun isStarted()     = started

    fun isUnassigned() = streamId == -1

    fun isLooping() = looping

    fun setStreamId(value:Int) {
        streamId = value
    }

    fun setLabel(value: String?) {
        label = value
    }

    fun setPan(value:Float) {
        if (pan == value) return
        // Clamped to -1..1, e.g. 3 is stored as 1.
        pan = min(1F, max(-1F, value))
        onPanChanged(value)
    }

    fun setMuted(value:Boolean) {
        if (muted == value) return
        muted = value
        onMutedChanged(value)
    }

    fun setLooping(value:Boolean) {
        looping = value
    }

    fun setVolume(value:Float) {
        if (volume == value) return
        // Clamped to 0..1, e.g. 1.5 is stored as 1 and -0.2 as 0.
        volume = min(1F, max(0F, value))
        onVolumeChanged(value)
    }
}
