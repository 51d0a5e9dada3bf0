package context

import app.task.SoundManager
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Signal

/**
 * What the parts and tasks of one landscape share: its model and the tick that drives them.
 */
class LandscapeContext(val model: SoundManager) {
    /**
     * Dispatched on every landscape tick with the time passed since the previous one.
     */
    val tickEvent = Signal<DeltaEvent?>()
}
