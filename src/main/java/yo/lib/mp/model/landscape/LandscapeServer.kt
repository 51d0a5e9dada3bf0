package yo.lib.mp.model.landscape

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
}
