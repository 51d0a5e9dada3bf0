/*
 * Each property maps to one key in the platform Settings instance and reads it again on every
 * access; nothing is cached here. Absent strings read as null. Absent longs read as the given
 * default.
 */
package yo.lib.mp.model.options

import platform.Settings

/**
 * App state kept straight in [Settings], one key a value, apart from the user's options.
 */
object GeneralSettings {
    /**
     * Looked up on each access, so every read and write goes to the current Settings.instance.
     */
    private val settings: Settings
        get() = Settings.instance

    /**
     * The server domain a config download chose; null when none was chosen.
     */
    var serverRootDomain: String?
        get() = settings.get("serverRootDomain")
        set(value) = settings.setString("serverRootDomain", value)

    /**
     * The server domain the user picked; null for the default.
     */
    var userRootDomain: String?
        get() = settings.get("userRootDomain")
        set(value) = settings.setString("userRootDomain", value)

    /**
     * The id this install presents to the app's servers; null until one is given.
     */
    var clientId: String?
        get() = settings.get("clientId")
        set(value) = settings.setString("clientId", value)

    /**
     * Activity sessions so far.
     */
    var activitySessionCount: Long
        get() = settings.getLong("activitySessionCount", 0L)
        set(value) = settings.setLong("activitySessionCount", value)

    /**
     * Reads 0 when never stored.
     */
    var launchCount: Long
        get() = settings.getLong("launchCount", 0L)
        set(value) = settings.setLong("launchCount", value)

    /**
     * Reads 0 when never stored.
     */
    var activityStopTimestamp: Long
        get() = settings.getLong("activityStopTimestamp", 0L)
        set(value) = settings.setLong("activityStopTimestamp", value)

    /**
     * Reads 0 when never stored.
     */
    var appDestroyTimestamp: Long
        get() = settings.getLong("appDestroyTimestamp", 0L)
        set(value) = settings.setLong("appDestroyTimestamp", value)

    /**
     * The version code of the last run, -1 before the first.
     */
    var lastVersionCode: Int
        get() = settings.getLong("lastVersionCode", -1L).toInt()
        set(value) = settings.setLong("lastVersionCode", value.toLong())

    /**
     * Null when never stored.
     */
    var lastHomeCountryCode: String?
        get() = settings.get("lastHomeCountryCode")
        set(value) = settings.setString("lastHomeCountryCode", value)

    /**
     * Who fetches the RU config: "all", "ru_locale", or anything else for nobody; null when unset.
     */
    var ruConfigFetchPolicy: String?
        get() = settings.get("ruConfigFetchPolicy")
        set(value) = settings.setString("ruConfigFetchPolicy", value)

    /**
     * Reads 0 when never stored.
     */
    var ruConfigLastDownloadGmt: Long
        get() = settings.getLong("ruConfigLastDownloadGmt", 0L)
        set(value) = settings.setLong("ruConfigLastDownloadGmt", value)

    /**
     * Reads 0 when never stored.
     */
    var savedMelvaDexCounter: Long
        get() = settings.getLong("savedMelvaDexCounter", 0L)
        set(value) = settings.setLong("savedMelvaDexCounter", value)

    /**
     * Ad provider ids joined by ",", in queue order, for which lastGood*ProviderId was saved.
     */
    var lastBannerProviders: String?
        get() = settings.get("lastBannerProviders")
        set(value) = settings.setString("lastBannerProviders", value)

    /**
     * Null when never stored; it is stored separately from lastBannerProviders.
     */
    var lastGoodBannerProviderId: String?
        get() = settings.get("lastGoodBannerProviderId")
        set(value) = settings.setString("lastGoodBannerProviderId", value)

    /**
     * Same comma-joined list as lastBannerProviders, for rewarded ads.
     */
    var lastRewardedProviders: String?
        get() = settings.get("lastRewardedProviders")
        set(value) = settings.setString("lastRewardedProviders", value)

    /**
     * Null when never stored.
     */
    var lastGoodRewardedProviderId: String?
        get() = settings.get("lastGoodRewardedProviderId")
        set(value) = settings.setString("lastGoodRewardedProviderId", value)

    /**
     * Same comma-joined list as lastBannerProviders, for native ads.
     */
    var lastNativeProviders: String?
        get() = settings.get("lastNativeProviders")
        set(value) = settings.setString("lastNativeProviders", value)

    /**
     * Null when never stored.
     */
    var lastGoodNativeProviderId: String?
        get() = settings.get("lastGoodNativeProviderId")
        set(value) = settings.setString("lastGoodNativeProviderId", value)
}
