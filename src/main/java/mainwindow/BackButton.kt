/*
 * A top-bar button that turns each click into a press event on its signal.
 */
package mainwindow

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import ui.Button

/**
 * The back button of the top bar. A press is dispatched on [onPress] as an [Event]; a listener
 * that handles it sets [Event.consumed].
 */
class BackButton : Button() {
    @JvmField
    val onPress = Signal<Event>()

    override fun onClick() {
        // A new event is made for each click, so a consumed flag from an earlier press never
        // carries over.
        onPress.dispatch(Event(EVENT_PRESS))
    }

    companion object {
        const val EVENT_PRESS = "press"
    }
}
