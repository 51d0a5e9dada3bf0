/*
 * Abstract sound with play, stop, volume, pan and looping controls that a platform subclass
 * implements; create builds the asset path and gets the instance from SoundFactory.
 */
package app.task

import app.util.workerThread
import rs.lib.mp.file.FileUtil

abstract class Sound ( private val manager: SoundManager) {
    private var active = true
    private var enabled = true
    private var volume:Float = 1F
    private var pan = 0.5F
    /**
     * Construction throws IllegalStateException when there is no worker thread.
     */
    private val dispatcher = checkNotNull(workerThread)

    abstract val position: Float

    abstract val isPlaying: Boolean
    abstract fun play()
    abstract fun stop()
    abstract fun setLooping(looping: Boolean)
    abstract fun setActive(value: Boolean)
    abstract fun setVolume(value:Float)
    abstract fun setMuted(value: Boolean)
    abstract fun setPan(value:Float)

    fun getManager(): SoundManager {
        return manager
    }

    companion object {
        fun create(manager:SoundManager, relativePath:String): Sound {
            var path = "assets://${manager.assetsPath}/${relativePath}"
            if (FileUtil.getExtension(path) == null) {
                path += ".mp3"
            }
            return    SoundFactory.createSound(manager, path)
        }
    }
}
