/*
 * Static network helpers for Java callers: a debug flag and a connectivity check.
 */
package network

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    /**
     * Debug switch of the network side; JobController schedules background weather downloads
     * only while it is on.
     */
    @JvmStatic
    var debug = false

    /**
     * True when the device has a connected network.
     */
    @JvmStatic
    fun isOnline(context: Context): Boolean {
        // A missing ConnectivityManager or no active network both give false, because of the safe
        // calls and the comparison with true.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        @Suppress("DEPRECATION")
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
