/*
 * Subscribes one fixed listener to a target's motion signal and forwards each event to the current
 * listener. Attaching twice without detaching in between throws. detach() unsubscribes, clears
 * both references, and does nothing when not attached.
 */
package interaction

import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.RsEvent

/**
 * Hands the motion events of one display object to a listener while attached.
 */
class InteractionController {
    fun interface Listener {
        fun onEvent(event: RsEvent)
    }

    private var target: DisplayObjectContainer? = null
    private var listener: Listener? = null

    /**
     * Created once so that the same instance can be removed again in detach().
     */
    private val motionListener = EventListener<RsEvent> { e -> listener?.onEvent(e) }

    fun attach(target: DisplayObjectContainer, listener: Listener) {
        check(this.target == null) { "already attached" }
        this.target = target
        this.listener = listener
        target.onMotion.add(motionListener)
    }

    fun detach() {
        val target = target ?: return
        target.onMotion.remove(motionListener)
        this.target = null
        listener = null
    }

    fun isAttached(): Boolean = target != null
}
