/*
 * Shows a seek bar that sets the volume of a preview sound and reports the chosen value to the
 * preference change listener. Each bind moves the change listener from any previous seek bar to
 * the new one and carries its progress over through savedProgress. Touching the bar starts
 * playback, every progress change rescales the player volume to progress / 100, and releasing it
 * hands progress to onPreferenceChangeListener. Detaching disposes the player if playback was ever
 * started.
 */
package yo.host.ui.options

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import audio.SoundPlayer
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import app.task.SoundInstance
import app.task.SoundPool
import theme.ThemeUtils
import app.ui.view.setVisibleOrGone
import yo.app.R

class SoundPreference : Preference {
    /**
     * Saves progress to be applied in onBind.
     */
    private var savedProgress = 0
    private var seekBar: SeekBar? = null
    private var playing = false
    private var nameView: TextView? = null
    /**
     * Both player and sound are lazy, so neither is created until the first volume change or
     * playback.
     */
    private val player: SoundPlayer by lazy { SoundPlayer(context, "sound") }
    private val sound: SoundInstance by lazy {
        SoundPool.createSound(player, "core/rain_universal.ogg")
    }
    private val seekListener = SeekListener()
    private val soundEventListener = SoundEventListener()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    private fun applyVolume() {
        // Throws IllegalStateException if called before the first bind, since seekBar is only set
        // there.
        val seekBar = checkNotNull(seekBar)
        // Progress 50 gives a player volume of 0.5.
        val value = seekBar.progress / 100f
        player.setVolume(value)
    }

    private fun startPlayback() {
        playing = true
        applyVolume()
        // The sound's own level stays fixed at 0.6; the seek bar only drives the player volume.
        sound.setVolume(0.6f)
        sound.start()
    }

    fun stopIfPlaying() {
        if (playing) {
            // Disposes the whole player, not just the preview sound.
            player.dispose()
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val view = holder.itemView
        val seekBar = seekBar
        // On a rebind, the old bar's progress is kept and its listener removed, so a recycled view
        // no longer drives this preference.
        if (seekBar != null) {
            savedProgress = seekBar.progress
            seekBar.setOnSeekBarChangeListener(null)
        }
        val seek = view.findViewById<SeekBar>(R.id.seekBar)
        seek.progress = savedProgress
        seek.setOnSeekBarChangeListener(seekListener)
        // Key events are not consumed here
        seek.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent? -> false }
        this.seekBar = seek
        val nameView = view.findViewById<TextView>(R.id.soundName)
        nameView.text = title
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val color = ThemeUtils.resolveAttributes(
                context,
                android.R.style.Theme_DeviceDefault_DayNight,
                intArrayOf(android.R.attr.colorAccent)
            )
            nameView.setTextColor(color.value)
        }
        // The name view is styled but hidden.
        nameView.setVisibleOrGone(false)
        this.nameView = nameView
    }

    var progress: Int
        get() {
            val seekBar = seekBar
            // Before the first bind this falls back to savedProgress.
            return seekBar?.progress ?: savedProgress
        }
        set(progress) {
            setSavedProgress(progress)
            val seekBar = seekBar
            if (seekBar != null) {
                // An unchanged value returns early and plays nothing; a new value moves the bar
                // and starts the preview, while before binding it is only saved.
                if (seekBar.progress == progress) return
                seekBar.progress = progress
                startPlayback()
            }
        }

    fun setSavedProgress(progress: Int) {
        if (savedProgress == progress) return
        savedProgress = progress
    }

    // Stops the preview sound
    override fun onDetached() {
        super.onDetached()
        stopIfPlaying()
    }

    private inner class SeekListener : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            applyVolume()
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            // Pauses the sound before startPlayback calls start on it.
            this@SoundPreference.sound.pause()
            startPlayback()
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            this@SoundPreference.sound.resume()
            val listener = this@SoundPreference.onPreferenceChangeListener
            // The listener gets the Int progress; its return value is ignored, so the change
            // cannot be vetoed.
            listener?.onPreferenceChange(this@SoundPreference, this@SoundPreference.progress)
        }
    }

    private inner class SoundEventListener : EventListener<Event?> {
        override fun onEvent(event: Event?) {
            handleEvent(event)
        }

        fun handleEvent(e: Event?) {
            sound.resume()
        }
    }
}
