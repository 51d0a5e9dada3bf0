/*
 * A fun interface, so a lambda can be passed wherever LoadGate.whenReady expects one.
 */
package core

/**
 * Called once the thing waited for is ready.
 */
fun interface ReadyCallback {
    fun run()
}
