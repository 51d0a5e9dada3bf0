/*
 * Thunder bus event that carries the Bolt it concerns, under a given name.
 */
package thunderbolt

import rs.lib.mp.event.Event

class ThunderboltEvent(name: String, val bolt: Bolt) : Event(name) {

    companion object {
    }
}
