/*
 * Relays lifecycle starts to listeners of event, but only while setActive(true) is in force. Each
 * onStart while active dispatches the event, becoming active while the lifecycle is at least
 * STARTED dispatches once at once, and onDestroy disposes the event.
 */
package yo.ui

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import rs.lib.mp.event.Signal

class YoActivityCallbackListener(private val lifecycle: Lifecycle) : DefaultLifecycleObserver {
    private var active = false
    val event = Signal<Any?>()

    override fun onStart(owner: LifecycleOwner) {
        if (!active) return
        fireEvent()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        disposeEvent()
    }

    private fun disposeEvent() {
        event.dispose()
    }

    // Fires the event right away when becoming active while the lifecycle is already started
    fun setActive(value:Boolean) {
        val isChanged = active != value
        active = value
        // An unchanged value returns early, so calling setActive(true) twice while started
        // dispatches only once.
        if (!isChanged) return
        if (!active) return
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        fireEvent()
    }

    private fun fireEvent() {
        event.dispatch()
    }

    companion object
}
