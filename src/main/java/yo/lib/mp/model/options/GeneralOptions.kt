/*
 * A typed view of the "general" options section. Simple properties read with a default and write
 * through the section helpers. Seen features, offer launch counts, Feature and GuideState keep
 * nested JSON objects inside the section and edit them in place. These nested edits call
 * Options.invalidateCurrent themselves, and only when a value actually changes. Feature and
 * GuideState reach the section through Options.section("general"), not through this object.
 */
package yo.lib.mp.model.options

/**
 * General user options: guides, tutorials, offers and a few display choices.
 */
object GeneralOptions : OptionsSection("general") {

    /**
     * The version the app had on its first completed launch; null before that.
     */
    var installVersion: String?
        get() = getString("installVersion")
        set(value) = put("installVersion", value)

    /**
     * Defaults to true, so the confirmation shows until it is turned off.
     */
    var toShowExitConfirmation: Boolean
        get() = getBoolean("toShowExitConfirmation", true)
        set(value) = setBoolean("toShowExitConfirmation", value)

    var toSkipPostSplashInterstitial: Boolean
        get() = getBoolean("toSkipPostSplashInterstitial", false)
        set(value) = setBoolean("toSkipPostSplashInterstitial", value)

    /**
     * Defaults to true: photo landscapes animate unless turned off.
     */
    var toAnimatePhotoLandscapes: Boolean
        get() = getBoolean("toAnimatePhotoLandscapes", true)
        set(value) = setBoolean("toAnimatePhotoLandscapes", value)

    /**
     * The user's choice for showing device time at home; null while the user has not chosen.
     */
    var toShowDeviceTimeZoneForHome: Boolean?
        get() = getBooleanOrNull("toShowDeviceTimeZoneForHome")
        set(value) = put("toShowDeviceTimeZoneForHome", value)

    /**
     * Defaults to true, so the alert shows until it is turned off.
     */
    var toShowUnlimitedVsFreeAlert: Boolean
        get() = getBoolean("toShowUnlimitedVsFreeAlert", true)
        set(value) = setBoolean("toShowUnlimitedVsFreeAlert", value)

    /**
     * The stored key is "immersiveMode"; the default is false.
     */
    var isImmersiveMode: Boolean
        get() = getBoolean("immersiveMode", false)
        set(value) = setBoolean("immersiveMode", value)

    var tutorialComplete: Boolean
        get() = getBoolean("tutorialComplete", false)
        set(value) = setBoolean("tutorialComplete", value)

    var wasHudSwipedUp: Boolean
        get() = getBoolean("wasHudSwipedUp", false)
        set(value) = setBoolean("wasHudSwipedUp", value)

    var wasHudSwipedDown: Boolean
        get() = getBoolean("wasHudSwipedDown", false)
        set(value) = setBoolean("wasHudSwipedDown", value)

    /**
     * The stored key drops the "is" prefix, as in the next property.
     */
    var isTutorialSwipeDownComplete: Boolean
        get() = getBoolean("tutorialSwipeDownComplete", false)
        set(value) = setBoolean("tutorialSwipeDownComplete", value)

    var isTutorialSwipeDownCancelled: Boolean
        get() = getBoolean("tutorialSwipeDownCancelled", false)
        set(value) = setBoolean("tutorialSwipeDownCancelled", value)

    var wasPhotoLandscapeMade: Boolean
        get() = getBoolean("wasPhotoLandscapeMade", false)
        set(value) = setBoolean("wasPhotoLandscapeMade", value)

    /**
     * Counts from 0 when never stored.
     */
    var reportWeatherGuideRemindCounter: Int
        get() = getInt("reportWeatherGuideRemindCounter", 0)
        set(value) = setInt("reportWeatherGuideRemindCounter", value)

    var screenSwipeGuideRemindCounter: Int
        get() = getInt("screenSwipeGuideRemindCounter", 0)
        set(value) = setInt("screenSwipeGuideRemindCounter", value)

    /**
     * GMT time of the user's click on "Rate", 0 when never clicked.
     */
    var rateClickedGmt: Long
        get() = getLong("rateClickedGmt", 0L)
        set(value) = setLong("rateClickedGmt", value)

    /**
     * Stays 0 until a value is stored.
     */
    var radarLastUseTimestamp: Long
        get() = getLong("radarLastUseTimestamp", 0L)
        set(value) = setLong("radarLastUseTimestamp", value)

    /**
     * Minutes added to the device clock to get the right GMT.
     */
    var gmtCorrectionMinutes: Int
        get() = getInt("gmtCorrectionMinutes", 0)
        set(value) = setInt("gmtCorrectionMinutes", value)

    /**
     * Enabled by default until set otherwise.
     */
    @JvmField
    val haveFun = Feature("haveFun", true)

    @JvmField
    val backgroundLocationDisabledGuide = GuideState("backgroundLocationDisabledGuide")

    @JvmField
    val paymentIsBackSoonRuGuide = GuideState("paymentIsBackSoonRuGuide")

    /**
     * Returns early when the feature is already marked, so repeated calls do not invalidate the
     * options.
     */
    fun markFeatureSeen(featureId: String) = features().run {
        if (optBoolean(featureId, false)) return@run
        put(featureId, true)
        Options.invalidateCurrent()
    }

    /**
     * Features never marked count as not seen.
     */
    fun wasFeatureSeen(featureId: String): Boolean = features().optBoolean(featureId, false)

    /**
     * The activity session count at which the offer is due again; -1 clears it.
     */
    fun setNextOfferLaunchCount(offerId: String, launchCount: Long) {
        val offers = child("nextOfferLaunchCount")
        // An absent entry reads as -1, so clearing an offer that is not set changes nothing and
        // does not invalidate the options.
        if (offers.optLong(offerId, -1L) == launchCount) return
        // -1 removes the entry instead of storing it, so a cleared offer has no key.
        if (launchCount == -1L) offers.remove(offerId) else offers.put(offerId, launchCount)
        Options.invalidateCurrent()
    }

    /**
     * Makes the offer due again after the given number of further activity sessions.
     */
    fun scheduleNextLaunchOffer(offerId: String, launches: Int) {
        // Example: with 10 sessions so far and launches 3, the offer becomes due at session 13.
        setNextOfferLaunchCount(offerId, GeneralSettings.activitySessionCount + launches)
    }

    /**
     * A nested object that maps each seen feature id to true.
     */
    private fun features() = child("seenFeatures")

    /**
     * An option that can be switched on and off.
     */
    class Feature(private val key: String, private val default: Boolean) {
        // A missing nested object or a missing "enabled" value gives the default.
        var isEnabled: Boolean
            get() = Options.section("general").optJSONObject(key)?.optBoolean("enabled", default) ?: default
            set(value) {
                // Writing the current value does nothing, so there is no invalidation.
                if (value == isEnabled) return
                val json = Options.section("general")
                // The nested object is created on first write and stored under the key.
                val o = json.optJSONObject(key) ?: org.json.JSONObject().also { json.put(key, it) }
                o.put("enabled", value)
                Options.invalidateCurrent()
            }
    }

    /**
     * When a guide was last shown and how many more times it may be skipped.
     */
    class GuideState(private val key: String) {
        /**
         * Reads 0 when never set.
         */
        var timestamp: Long
            get() = json().optLong("timestamp", 0L)
            set(value) = put("timestamp", value)

        var countdown: Int
            get() = json().optInt("countdown", 0)
            set(value) = put("countdown", value)

        /**
         * Creates and inserts an empty object even when only reading, without invalidating the
         * options.
         */
        private fun json(): org.json.JSONObject {
            val json = Options.section("general")
            return json.optJSONObject(key) ?: org.json.JSONObject().also { json.put(key, it) }
        }

        private fun put(name: String, value: Any) {
            val o = json()
            // The value is compared before storing, so writing the same value does not invalidate
            // the options.
            if (o.opt(name) == value) return
            o.put(name, value)
            Options.invalidateCurrent()
        }
    }
}
