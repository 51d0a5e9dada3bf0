/*
 * Forwards the connectivity signal and online state from ConnectivityMonitor, read anew on every
 * access rather than cached here.
 */
package download

import rs.lib.mp.event.Signal

/**
 * Whether the device is online, and an event on the main thread when its default network comes or
 * goes; as [ConnectivityMonitor] tells.
 */
object NetworkConnection {
    @JvmStatic
    val eventDispatcher: Signal<Any?>
        get() = ConnectivityMonitor.getConnectionEvents()

    @JvmStatic
    val isConnected: Boolean
        get() = ConnectivityMonitor.isConnected()
}
