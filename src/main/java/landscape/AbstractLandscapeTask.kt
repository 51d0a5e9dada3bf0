/*
 * Base for controllers that run per-frame logic. While the controller is enabled, a listener on
 * the context's tick event passes each DeltaEvent to the subclass's onDelta. Disabling it removes
 * that listener.
 */
package landscape

import context.LandscapeContext
import controller.Controller
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import app.task.SoundManager

abstract class AbstractLandscapeTask(protected val landscapeContext: LandscapeContext) : Controller() {
    private val deltaListener = object : EventListener<DeltaEvent?> {
        override fun onEvent(value: DeltaEvent?) {
            onDelta(value as DeltaEvent)
        }
    }

    protected abstract fun onDelta(e: DeltaEvent)

    val landscapeModel: SoundManager get() = landscapeContext.model

    override fun setEnabled(value: Boolean) {
        // Returning early when the state is unchanged keeps the listener from being added twice,
        // or removed when it was never added.
        if (super.isEnabled() == value) return
        super.setEnabled(value)
        if (value) {
            landscapeContext.tickEvent.addListener(deltaListener)
        } else {
            landscapeContext.tickEvent.removeListener(deltaListener)
        }
    }

    override fun isEnabled(): Boolean {
        return super.isEnabled()
    }
}
