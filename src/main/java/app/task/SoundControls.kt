/*
 * Holds mute and active flags for sound controls and calls the subclass hooks only on a real
 * change, so setting the same value twice notifies once; start just runs onStart.
 */
package app.task

abstract class SoundControls(private val soundManager: SoundManager) {
    private var muted = false
    private var active = true

    fun start() {
        onStart()
    }

    abstract fun onStart()
    abstract fun onActiveChanged(value:Boolean)
    abstract fun onMutedChanged(value:Boolean)

    fun isActive() = active

    fun isMuted() = muted

    fun setActive(value:Boolean) {
        if (active == value) return
        active = value
        onActiveChanged(value)
    }

    fun setMuted(value: Boolean) {
        if (muted == value) return
        muted = value
        onMutedChanged(value)
    }
}
