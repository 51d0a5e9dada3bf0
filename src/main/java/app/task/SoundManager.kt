/*
 * Holds the asset folder for sounds and a master volume that dispatches volumeChanged, with a null
 * payload, only when the value changes.
 */
package app.task

abstract class SoundManager(val assetsPath:String) {
    @JvmField
    var volumeChanged = rs.lib.mp.event.Signal<Any?>()

    private var volume = 1F

    fun reset() {

    }

    fun getVolume(): Float = volume

    fun setVolume(value: Float) {
        if (volume == value) return
        volume = value
        volumeChanged.dispatch(null)
    }

    companion object {

    }
}
