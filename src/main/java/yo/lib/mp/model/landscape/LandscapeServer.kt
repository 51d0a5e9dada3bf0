/*
 * Keeps the default request parameters and recognizes landscape page urls by host and path.
 * setDefaultParams stores a copy, so later changes to the caller's map do not reach it.
 */
package yo.lib.mp.model.landscape

import android.net.Uri
import yo.lib.mp.model.YoModel

/**
 * The landscape server's request parameters, sent with every landscape request.
 */
object LandscapeServer {
    private var defaultParams: Map<String, String?> = emptyMap()

    @JvmStatic
    fun getDefaultParams(): Map<String, String?> = defaultParams

    @JvmStatic
    fun setDefaultParams(params: Map<String, String?>) {
        defaultParams = LinkedHashMap(params)
    }

    /**
     * A landscape's page on the landscape server: landscape.<root domain>/l/<number>.
     */
    @JvmStatic
    fun isLandscapeUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        return uri.host == "landscape." + YoModel.rootDomain && uri.path?.startsWith("/l/") == true
    }

    /**
     * A landscape's page opened at one of its comments: the page url with a #commento-<id>
     * fragment.
     */
    @JvmStatic
    fun isLandscapeCommentoUrl(url: String): Boolean {
        return isLandscapeUrl(url) && Uri.parse(url).fragment?.startsWith("commento-") == true
    }
}
