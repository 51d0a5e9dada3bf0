/*
 * Records which server this install talks to and derives the weather, location and ML server URLs.
 * A URL set directly (tests use local servers) wins; otherwise the URL is built from a server name
 * and YoModel.rootDomain. instantiate() and setLocationServerName() must run before the matching
 * getter, because those names are checked non-null there and throw IllegalStateException when
 * still unset.
 */
package yo.lib.mp.model.server

import android.net.Uri
import yo.lib.mp.model.YoModel

/**
 * The app's server: which of its named servers this install talks to, as which client, and the
 * parameters sent with every request.
 */
object YoServer {
    const val ML_URL_SCHEME = "https://"

    /**
     * The ML server's URL when set (tests point it at a local server); else [getMlServerUrl] gives
     * the ML server of the app's root domain.
     */
    @JvmStatic
    var mlUrl: String? = null

    /**
     * Null until instantiate().
     */
    @JvmStatic
    var serverName: String? = null
        private set

    @JvmStatic
    var clientId: String = ""
        private set

    @JvmStatic
    var locationServerName: String? = null
        private set

    /**
     * The server API version requests ask for.
     */
    @JvmStatic
    var version = 0

    /**
     * Kept in insertion order; values may be null.
     */
    @JvmField
    val params: MutableMap<String, String?> = LinkedHashMap()

    /**
     * A link to the app's own site, the root domain itself, rather than to one of its servers.
     */
    @JvmStatic
    fun isAppUrl(url: String): Boolean {
        // A URL without a host, such as a bare path, is never an app URL.
        val host = Uri.parse(url).host ?: return false
        // Only an exact host match counts, so a subdomain such as the ML server's host is not the
        // app's site.
        return host == YoModel.rootDomain || host == "www." + YoModel.rootDomain
    }

    @JvmStatic
    fun instantiate(serverName: String, clientId: String) {
        this.serverName = serverName
        this.clientId = clientId
    }

    @JvmStatic
    fun setLocationServerName(name: String) {
        locationServerName = name
    }

    /**
     * The location server's URL: the [LocationServer.url] setting when there is one, else the
     * location server of the app's root domain.
     */
    @JvmStatic
    fun getLocationServerUrl(): String = LocationServer.url ?: "https://${checkNotNull(locationServerName)}.${YoModel.rootDomain}"

    /**
     * The weather server's URL when set (tests point it at a local server).
     */
    @JvmStatic
    var weatherUrl: String? = null

    @JvmStatic
    fun getWeatherServerUrl(): String = weatherUrl ?: "https://${checkNotNull(serverName)}.${YoModel.rootDomain}/weather"

    @JvmStatic
    fun getMlServerUrl(): String = mlUrl ?: ML_URL_SCHEME + "ml." + YoModel.rootDomain
}
