/*
 * Debug settings stored in the "debug" options section, one key per property. The strings are
 * nullable, and the booleans default to false.
 */
package yo.lib.mp.model.options

/**
 * Options for testing the app.
 */
object DebugOptions : OptionsSection("debug") {

    /**
     * A yo server to use instead of the random pick, in beta builds; null for none.
     */
    var yoServerName: String?
        get() = getString("yoServerName")
        set(value) = put("yoServerName", value)

    /**
     * A geo-location service to use instead of the default; null for none.
     */
    var locationServiceId: String?
        get() = getString("locationServiceId")
        set(value) = put("locationServiceId", value)

    /**
     * The stored key is "splashAdsDisabled", without the "is" prefix.
     */
    var isSplashAdsDisabled: Boolean
        get() = getBoolean("splashAdsDisabled", false)
        set(value) = setBoolean("splashAdsDisabled", value)

    /**
     * The stored key is "debugMode"; the default is false.
     */
    var isDebugMode: Boolean
        get() = getBoolean("debugMode", false)
        set(value) = setBoolean("debugMode", value)
}
