/*
 * Asks Android's ConnectivityManager, through the application context, whether the active network
 * is connected; having no active network counts as not connected.
 */
package download

import android.content.Context
import android.net.ConnectivityManager
import app.util.AppContext

object NetworkStatus {
    /**
     * Whether the active network of the device reaches the internet.
     */
    fun isConnected(): Boolean {
        val manager = AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
