/*
 * Answers connectivity queries through NetworkStatus. It also offers a signal fired on the main
 * thread whenever the default network becomes available or is lost. The platform callback is
 * registered once, on the first request for the signal.
 */
package download

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import app.util.AppContext
import rs.lib.mp.event.Signal
import rs.lib.mp.thread.Threads

/**
 * Whether the device is online, and an event on the main thread when its default network comes or
 * goes.
 */
object ConnectivityMonitor {
    /**
     * Dispatches null, so listeners learn only that something changed.
     */
    private val connectionEvents = Signal<Any?>()
    private var isWatching = false

    @JvmStatic
    fun isConnected(): Boolean = NetworkStatus.isConnected()

    @JvmStatic
    fun getConnectionEvents(): Signal<Any?> {
        watch()
        return connectionEvents
    }

    private fun watch() {
        if (isWatching) return
        isWatching = true
        val manager = AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Network callbacks arrive off the main thread, so the dispatch is posted to it.
                Threads.mainThread().post { connectionEvents.dispatch(null) }
            }

            override fun onLost(network: Network) {
                Threads.mainThread().post { connectionEvents.dispatch(null) }
            }
        })
    }
}
