/*
 * Wraps one lazily created MediaPlayer and keeps looping, volume, pan, mute and active state in
 * fields. Setters work before the player exists, and the stored values are applied when play
 * creates it. setActive and stop share resumeOnActive: deactivation remembers whether playback was
 * running, and stop cancels that memory.
 */
package platform

import android.media.MediaPlayer
import app.task.Sound
import app.task.SoundManager
import app.util.AppContext
import app.util.Logger
import java.io.IOException

/**
 * A sound played with MediaPlayer from the app's assets ("assets://" paths) or a file. The player
 * is made on the first play. The volume heard is the sound's volume times the manager's volume;
 * pan goes from 0 (left) over 0.5 (both) to 1 (right).
 */
class AndroidSound(manager: SoundManager, private val path: String) : Sound(manager) {
    private var player: MediaPlayer? = null
    private var looping = false
    private var active = true
    private var muted = false
    private var volume = 1f
    private var pan = 0.5f
    private var resumeOnActive = false

    /**
     * Playback position in seconds.
     */
    override val position: Float
        get() = (player?.currentPosition ?: 0) / 1000f

    override val isPlaying: Boolean
        get() = player?.isPlaying == true

    /**
     * Does nothing while the sound is not active.
     */
    override fun play() {
        if (!active) return
        // If creating the player fails, play does nothing. Nothing is stored, so the next play
        // tries to create it again.
        val p = player ?: createPlayer() ?: return
        applyVolume()
        p.start()
    }

    override fun stop() {
        // Cleared here so that a sound stopped while inactive does not restart when it becomes
        // active again.
        resumeOnActive = false
        val p = player ?: return
        if (p.isPlaying) {
            p.pause()
        }
        // Rewinding makes the next play start from the beginning, since play only calls start.
        p.seekTo(0)
    }

    override fun setLooping(looping: Boolean) {
        this.looping = looping
        player?.isLooping = looping
    }

    /**
     * An inactive sound pauses; it goes on when active again if it was playing.
     */
    override fun setActive(value: Boolean) {
        if (active == value) return
        active = value
        val p = player ?: return
        if (!value) {
            // Before becoming inactive, the sound records whether it was playing, so only a
            // running sound resumes.
            resumeOnActive = p.isPlaying
            if (resumeOnActive) p.pause()
        } else if (resumeOnActive) {
            resumeOnActive = false
            p.start()
        }
    }

    override fun setVolume(value: Float) {
        volume = value.coerceIn(0f, 1f)
        applyVolume()
    }

    override fun setMuted(value: Boolean) {
        muted = value
        applyVolume()
    }

    override fun setPan(value: Float) {
        pan = value.coerceIn(0f, 1f)
        applyVolume()
    }

    private fun applyVolume() {
        val p = player ?: return
        val v = if (muted) 0f else volume * getManager().getVolume()
        // Each side is capped at full volume. At pan 0.5 both sides get v. At pan 0.25 the left
        // gets v and the right gets v * 0.5. At pan 0 the right is silent.
        p.setVolume(v * minOf(1f, 2f * (1f - pan)), v * minOf(1f, 2f * pan))
    }

    private fun createPlayer(): MediaPlayer? {
        val p = MediaPlayer()
        try {
            if (path.startsWith(ASSETS)) {
                // The asset path has the prefix removed. use closes the descriptor once the data
                // source is set.
                AppContext.context.assets.openFd(path.substring(ASSETS.length)).use {
                    p.setDataSource(it.fileDescriptor, it.startOffset, it.length)
                }
            } else {
                p.setDataSource(path)
            }
            // Set before prepare, so a setLooping call made before the first play takes effect.
            p.isLooping = looping
            p.prepare()
        } catch (e: IOException) {
            Logger.error("AndroidSound", "can't open $path: $e")
            p.release()
            return null
        }
        // The player is stored only after prepare succeeds.
        player = p
        return p
    }

    companion object {
        private const val ASSETS = "assets://"
    }
}
