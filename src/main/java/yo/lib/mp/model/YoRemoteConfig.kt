/*
 * Resolves remote config values: the provider's value wins, then the defaults given to
 * setDefaults, then null. Typed getters parse the string on every call. onChange fires when the
 * defaults are replaced, and after start also when the provider changes. The companion keeps the
 * time of the last download attempt in Settings.
 */
package yo.lib.mp.model

import platform.Settings
import rs.lib.mp.event.Signal
import services.RemoteConfigProvider

/**
 * Remote config values: the provider's value when it has one, else the app's default.
 * [onChange] is dispatched when the defaults or the provider's values change.
 */
class YoRemoteConfig(val provider: RemoteConfigProvider) {
    val onChange = Signal<Any?>()

    private var defaults: Map<String, String> = emptyMap()

    private val providerListener: (Any?) -> Unit = { onChange.dispatch(null) }

    private var isStarted = false

    fun start() {
        // A repeated start is ignored, so the provider listener is added only once.
        if (isStarted) return
        isStarted = true
        provider.onChange.add(providerListener)
    }

    /**
     * The defaults, e.g. as read from the app's remote config defaults file.
     */
    fun setDefaults(values: Map<String, String>) {
        // Copied, so later changes to the caller's map do not alter the defaults.
        defaults = HashMap(values)
        onChange.dispatch(null)
    }

    /**
     * A null from the provider falls back to the default; any non-null provider value wins, even
     * an empty one.
     */
    fun getString(key: String): String? = provider.getValue(key) ?: defaults[key]

    fun requireString(key: String): String = checkNotNull(getString(key)) { "Remote config value missing, key=$key" }

    /**
     * "true" is true; a missing value is false.
     */
    fun getBoolean(key: String): Boolean = getString(key)?.trim()?.toBoolean() ?: false

    /**
     * A missing or non-numeric value is 0.
     */
    fun getLongParameter(key: String): Long = getString(key)?.trim()?.toLongOrNull() ?: 0L

    /**
     * Whether free users see an interstitial after the splash screen.
     */
    fun toShowPostSplashInterstitial(): Boolean = getBoolean("show_post_splash_interstitial")

    /**
     * When true the app must be updated before it can be used.
     */
    fun isMandatoryUpdateRequired(): Boolean = getBoolean("mandatory_update_required")

    val isAggressiveBackgroundDownloadAllowed: Boolean
        get() = getBoolean("aggressive_background_download_allowed")

    /**
     * Whether background weather downloads from the provider are held back; the config lists such
     * providers joined by ",". A null provider is not limited.
     */
    fun isProviderLimitedInBackground(providerId: String?): Boolean {
        if (providerId == null) return false
        val ids = getString("providers_limited_in_background") ?: return false
        // For example, "a, b" splits into "a" and " b", and trimming lets providerId "b" match.
        return ids.split(",").any { it.trim() == providerId }
    }

    companion object {
        private const val LAST_DOWNLOAD_ATTEMPT_KEY = "remoteConfigLastDownloadAttempt"

        /**
         * Debug builds may set it to fetch the config every time, past the cache.
         */
        @JvmField
        var DEBUG_NO_CACHE = false

        /**
         * When a config download was last tried, 0 for never.
         */
        @JvmStatic
        var lastDownloadAttemptTimestamp: Long
            get() = Settings.instance.getLong(LAST_DOWNLOAD_ATTEMPT_KEY, 0L)
            set(value) = Settings.instance.setLong(LAST_DOWNLOAD_ATTEMPT_KEY, value)

        /**
         * Lets the next download run at once, as after an app update.
         */
        @JvmStatic
        fun resetLastDownloadAttemptTimestamp() {
            // Stores 0, the same value the getter returns when nothing was ever saved.
            lastDownloadAttemptTimestamp = 0L
        }
    }
}
