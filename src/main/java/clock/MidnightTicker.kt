/*
 * Listens to every change of the moment and dispatches dayChanged only when the local day start
 * differs from the last one seen, so changes within the same day send nothing. dispose removes the
 * listener and disposes the signal.
 */
package clock

import rs.lib.mp.event.Signal
import rs.lib.mp.time.Moment

/**
 * Tells when the moment's local day changed: the moment moved to another day, or midnight passed.
 */
class MidnightTicker(private val moment: Moment) {
    val dayChanged = Signal<Any?>()
    private var dayStart = moment.getLocalDayStart()
    private val listener: (Any?) -> Unit = { check() }

    init {
        moment.changeEvent.add(listener)
    }

    private fun check() {
        val value = moment.getLocalDayStart()
        if (value == dayStart) return
        dayStart = value
        dayChanged.dispatch(null)
    }

    fun dispose() {
        moment.changeEvent.remove(listener)
        dayChanged.dispose()
    }
}
