/*
 * Listeners get null as the value on every fire.
 */
package signal

import rs.lib.mp.event.Signal

/**
 * A signal without a value: fire() tells every listener that something happened.
 */
class Notifier : Signal<Any?>() {
    fun fire() {
        dispatch(null)
    }
}
