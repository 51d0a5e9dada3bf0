/*
 * Picks which ad networks serve ads and translates AdMob unit ids into the ids other networks
 * expect. Settings come from YoModel (remote config, license manager, store, home location) and
 * from the provider fields set on this object. initToUseRussianNetwork sets the flag that
 * composeAdProviderQueue reads through YoModel.ad, so it should run first. myTargetAdvertising and
 * yandexAdvertising must both be set before ruProviders is first read. resolveUnitId uses the
 * companion maps and mapYandexBlockId to turn one AdMob id into a network-specific id, switching
 * to test ids when IS_TESTING is set.
 */
package yo.lib.mp.model

import ads3.Ad
import ads3.AdManager
import i18n.Localizer
import report.ErrorReporter
import yo.lib.mp.model.ad.InterstitialOwner
import yo.lib.mp.model.ad.NativeSplashAdOwner
import yo.lib.mp.model.ad.RewardedVideoOwner
import yo.lib.mp.model.ad.YoAdvertisingAccess
import yo.lib.mp.model.location.LocationInfoCollection

class YoAdvertising() {
    /**
     * Like the other lateinit owners here, reading this before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var nativeSplashOwner: NativeSplashAdOwner

    /**
     * True if russian network is enabled.
     */
    var toUseRussianNetwork = false

    lateinit var interstitialOwner: InterstitialOwner

    lateinit var rewardedVideoOwner: RewardedVideoOwner

    /**
     * Consent controller, may be absent
     */
    var consentController: Ad? = null

    /**
     * RU network providers, in the order listed by the "ru_ad_providers" remote config value
     */
    val ruProviders: Array<AdManager> by lazy {
        // A missing config value becomes "", which splits to [""]; that matches no key, so the
        // array is empty.
        val ruAdProviders = YoModel.remoteConfig.getString("ru_ad_providers") ?: ""
        // checkNotNull throws IllegalStateException if either provider is unset. Once this
        // initializer succeeds, the result is cached, so later changes to the fields or config are
        // not seen.
        val adProvidersMap = mutableMapOf(
            "myTarget" to checkNotNull(myTargetAdvertising),
            "yandex" to checkNotNull(yandexAdvertising)
        )
        val adProvidersList = mutableListOf<AdManager>()
        val configIds = ruAdProviders.split(",")
        for (id in configIds) {
            // Removing each match from the map keeps only its first occurrence and skips unknown
            // ids. For example, "yandex, myTarget,yandex,foo" gives [yandex, myTarget].
            adProvidersMap.remove(id.trim())?.let { adProvidersList.add(it) }
        }
        adProvidersList.toTypedArray()
    }

    var myTargetAdvertising: AdManager? = null

    var yandexAdvertising: AdManager? = null

    /**
     * Without a consent controller, ad requests are allowed; otherwise the controller's isReady
     * decides.
     */
    val canRequestAds: Boolean
        get() = consentController?.isReady() ?: true

    /**
     * Ads are shown to a free user who has no trial and hasn't bought "no ads", where ads are available.
     */
    val areAdsShown: Boolean
        get() {
            val licenseManager = YoModel.licenseManager
            return YoModel.isFree && licenseManager.isFree && YoModel.isAdsAvailable && !licenseManager.isTrial &&
                !licenseManager.isNoAdsPurchased
        }

    /**
     * True when personalized ads are allowed; true if there is no consent controller
     */
    val personizedAdsAllowed: Boolean
        get() = consentController?.isVisible() ?: true

    /**
     * A missing user-origin detection is only logged, and the flag is still computed. The check is
     * true for the Russian store, or for a non-Huawei store where the account is estimated as
     * Russian and the "ru_ads" remote flag is on, since && binds tighter than ||.
     */
    fun initToUseRussianNetwork() {
        if (!YoModel.licenseManager.wasUserOriginDetected) {
            ErrorReporter.log(IllegalStateException("user origin is not detected yet"))
        }
        toUseRussianNetwork =
            YoModel.isRussianStore ||
                    YoModel.store != Store.HUAWEI &&
                    YoModel.licenseManager.isRussiaAccountEstimation &&
                    YoModel.remoteConfig.getBoolean("ru_ads")
    }

    /**
     * Throws IllegalStateException when no consent controller is set.
     */
    fun requestConsentController(): Ad {
        return checkNotNull(consentController)
    }

    fun composeAdProviderQueue(): Array<AdManager> {
        val locationInfo = LocationInfoCollection.get(YoModel.locationManager.resolveHomeId())
        val lang = Localizer.normalize(Localizer.currentLanguage())
        // There are three outcomes. On the Russian network, only ruProviders are used, falling
        // back to the default advertising if that array is empty. With a CIS home outside Ukraine,
        // a Belarus account estimation or Russian as the UI language, the default comes first and
        // ruProviders follow. In every other case, only the default is used.
        var ruQueue: Array<AdManager> = ruProviders
        if (YoModel.ad.toUseRussianNetwork) {
            if (ruQueue.isEmpty()) {
                ErrorReporter.log(IllegalStateException("ruProviders is empty"))
                ruQueue = arrayOf(checkNotNull(YoAdvertisingAccess.getAdvertising()))
            }
        } else if (locationInfo.isCis && !locationInfo.isUkraine || YoModel.licenseManager.isBelarusAccountEstimation || lang == "ru") {
            ruQueue = arrayOf(checkNotNull(YoAdvertisingAccess.getAdvertising())) + ruQueue
        } else {
            ruQueue = arrayOf(checkNotNull(YoAdvertisingAccess.getAdvertising()))
        }
        // Every provider in the returned queue is enabled before the caller receives it.
        for (p in ruQueue) {
            p.enable()
        }
        return ruQueue
    }

    /**
     * "yandex" ids come from mapYandexBlockId, not from networkToUnitMap. A network with no map,
     * such as "admob", gets the AdMob id back unchanged. A known network missing the id throws;
     * for example, "myTarget" with ADMOB_INTERSTITIAL_ID throws because that map has no
     * interstitial entry.
     */
    fun resolveUnitId(networkId: String, admobBlockId: String): String {
        if (networkId == "yandex") {
            // In testing, an AdMob id without a test counterpart throws. If the test id has no
            // Yandex mapping, the production mapping is used.
            if (IS_TESTING) {
                val admobTestBannerId = admobUnitIdToTestIdMap[admobBlockId]
                    ?: throw IllegalStateException("Required value was null.")
                mapYandexBlockId(admobTestBannerId)?.let { return it }
            }
            return mapYandexBlockId(admobBlockId)
                ?: throw IllegalStateException("Required value was null.")
        }
        val map = networkToUnitMap[networkId]
        if (IS_TESTING) {
            val admobTestBannerId = admobUnitIdToTestIdMap[admobBlockId]
                ?: throw java.lang.IllegalStateException("Required value was null.")
            // In testing, networks without a map receive the AdMob test id itself.
            if (map == null) return admobTestBannerId
            if (networkId == "yandex") {
                mapYandexBlockId(admobTestBannerId)?.let { return it }
            }
            // If the network map lacks the test id, lookup falls through to the production id
            // below.
            map[admobTestBannerId]?.let { return it }
        }
        if (map == null) return admobBlockId
        // For example, "huawei" with ADMOB_BANNER_RADAR_ID returns HUAWEI_BANNER_ID, the same id
        // as the plain banner.
        return map[admobBlockId]
            ?: throw IllegalStateException("Unit not found, admobBannerId=${admobBlockId}, networkId=${networkId}")
    }

    /**
     * Production ids read their Yandex id from remote config with requireString; test ids map to
     * fixed demo names. Any other id yields null, which resolveUnitId turns into an exception.
     */
    fun mapYandexBlockId(admobBlockId: String): String? {
        return when (admobBlockId) {
            ADMOB_BANNER_RADAR_ID -> YoModel.remoteConfig.requireString("yandex_banner_radar_id")
            ADMOB_EXIT_NATIVE_ID -> YoModel.remoteConfig.requireString("yandex_native_popup_id")
            ADMOB_LANDSCAPE_REWARDED_VIDEO_ID -> YoModel.remoteConfig.requireString("yandex_rewarded_video_id")
            ADMOB_BANNER_ID -> YoModel.remoteConfig.requireString("yandex_banner_id")
            ADMOB_TEST_BANNER_ID -> "demo-banner-yandex"
            ADMOB_TEST_NATIVE_ID -> "demo-native-content-yandex"
            ADMOB_TEST_REWARDED_ID -> "demo-rewarded-yandex"
            else -> null
        }
    }

    companion object {
        @JvmField
        val IS_TESTING = false
        const val ADMOB_PUBLISHER_ID = "pub-0000000000000000"

        // Banners definition
        const val ADMOB_BANNER_ID = "ca-app-pub-0000000000000000/0000000001"
        const val ADMOB_BANNER_RADAR_ID = "ca-app-pub-0000000000000000/0000000002"

        /**
         * The _1 and _2 names are aliases: _1 equals the base slot, and the radar banner and
         * native location search reuse the _2 slots.
         */
        const val MY_TARGET_BANNER_SLOT_ID = 380512
        const val MY_TARGET_BANNER_SLOT_ID_1 = MY_TARGET_BANNER_SLOT_ID
        const val MY_TARGET_BANNER_SLOT_ID_2 = 491112
        const val MY_TARGET_RADAR_BANNER_SLOT_ID = MY_TARGET_BANNER_SLOT_ID_2

        const val HUAWEI_BANNER_ID = "huawei_banner_id_placeholder"

        const val HUAWEI_TEST_BANNER_ID = "testw6vs28auh3"

        const val MY_TARGET_TEST_ADAPTIVE_BANNER_SLOT_ID = 794557
        // Interstitial banners definition
        const val ADMOB_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000003"
        const val HUAWEI_INTERSTITIAL_ID = "huawei_interstitial_id_placeholder"
        const val HUAWEI_TEST_INTERSTITIAL_ID = "testb4znbuh3n2"

        // Post splash interstitial banners definition
        const val ADMOB_POST_SPLASH_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000004"

        // Native banners definition
        const val ADMOB_EXIT_NATIVE_ID = "ca-app-pub-0000000000000000/0000000005"
        const val HUAWEI_EXIT_NATIVE_ID = "huawei_exit_native_id_placeholder"
        const val MY_TARGET_NATIVE_SLOT_ID = 389931
        const val MY_TARGET_NATIVE_SLOT_ID_1 = MY_TARGET_NATIVE_SLOT_ID
        const val MY_TARGET_NATIVE_SLOT_ID_2 = 492817
        const val HUAWEI_TEST_NATIVE_ID = "testy63txaom86"
        const val MY_TARGET_TEST_NATIVE_SLOT_ID = 6590

        // Native location search banners definition
        const val ADMOB_NATIVE_LOCATION_SEARCH_ID = "ca-app-pub-0000000000000000/0000000006"
        const val MY_TARGET_NATIVE_LOCATION_SEARCH_ID = MY_TARGET_NATIVE_SLOT_ID_2

        // Landscape rewarded video
        const val ADMOB_LANDSCAPE_REWARDED_VIDEO_ID = "ca-app-pub-0000000000000000/0000000007"
        const val HUAWEI_LANDSCAPE_REWARDED_VIDEO_ID = "huawei_rewarded_video_id_placeholder"
        const val MY_TARGET_REWARDED_SLOT_ID = 389934
        const val HUAWEI_TEST_REWARDED_ID = "testx9dtjwj8hp"
        const val MY_TARGET_TEST_REWARDED_SLOT_ID = 45101

        const val ADMOB_APP_OPEN_ID = "ca-app-pub-0000000000000000/0000000008"
        const val ADMOB_TEST_APP_OPEN_ID = "ca-app-pub-3940256099942544/3419835294"

        const val ADMOB_TEST_BANNER_ID = "ca-app-pub-3940256099942544/6300978111"
        const val ADMOB_TEST_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712"
        const val ADMOB_TEST_NATIVE_ID = "ca-app-pub-3940256099942544/2247696110"
        const val ADMOB_TEST_REWARDED_ID = "ca-app-pub-3940256099942544/5224354917"

        /**
         * Every production AdMob id defined above has an entry here, and several share one test
         * id, such as both banners mapping to ADMOB_TEST_BANNER_ID.
         */
        val admobUnitIdToTestIdMap = mapOf(
            ADMOB_BANNER_ID to ADMOB_TEST_BANNER_ID,
            ADMOB_BANNER_RADAR_ID to ADMOB_TEST_BANNER_ID,
            ADMOB_INTERSTITIAL_ID to ADMOB_TEST_INTERSTITIAL_ID,
            ADMOB_APP_OPEN_ID to ADMOB_TEST_APP_OPEN_ID,
            ADMOB_POST_SPLASH_INTERSTITIAL_ID to ADMOB_TEST_INTERSTITIAL_ID,
            ADMOB_LANDSCAPE_REWARDED_VIDEO_ID to ADMOB_TEST_REWARDED_ID,
            ADMOB_EXIT_NATIVE_ID to ADMOB_TEST_NATIVE_ID,
            ADMOB_NATIVE_LOCATION_SEARCH_ID to ADMOB_TEST_NATIVE_ID,
        )

        /**
         * Each network's map also holds the AdMob test ids as keys, so lookups made in testing
         * resolve to that network's test ids. The huawei map has no native location search entry
         * and the myTarget map has no interstitial entries, so those lookups throw in
         * resolveUnitId.
         */
        private val networkToUnitMap = mapOf(
            "huawei" to mapOf(
                ADMOB_BANNER_ID to HUAWEI_BANNER_ID,
                ADMOB_BANNER_RADAR_ID to HUAWEI_BANNER_ID,
                ADMOB_INTERSTITIAL_ID to HUAWEI_INTERSTITIAL_ID,
                ADMOB_LANDSCAPE_REWARDED_VIDEO_ID to HUAWEI_LANDSCAPE_REWARDED_VIDEO_ID,
                ADMOB_EXIT_NATIVE_ID to HUAWEI_EXIT_NATIVE_ID,
                ADMOB_TEST_BANNER_ID to HUAWEI_TEST_BANNER_ID,
                ADMOB_TEST_INTERSTITIAL_ID to HUAWEI_TEST_INTERSTITIAL_ID,
                ADMOB_TEST_REWARDED_ID to HUAWEI_TEST_REWARDED_ID,
                ADMOB_TEST_NATIVE_ID to HUAWEI_TEST_NATIVE_ID
            ),
            "myTarget" to mapOf(
                ADMOB_BANNER_ID to MY_TARGET_BANNER_SLOT_ID_1.toString(),
                ADMOB_BANNER_RADAR_ID to MY_TARGET_RADAR_BANNER_SLOT_ID.toString(),
                ADMOB_LANDSCAPE_REWARDED_VIDEO_ID to MY_TARGET_REWARDED_SLOT_ID.toString(),
                ADMOB_EXIT_NATIVE_ID to MY_TARGET_NATIVE_SLOT_ID.toString(),
                ADMOB_NATIVE_LOCATION_SEARCH_ID to MY_TARGET_NATIVE_LOCATION_SEARCH_ID.toString(),
                ADMOB_TEST_BANNER_ID to MY_TARGET_TEST_ADAPTIVE_BANNER_SLOT_ID.toString(),
                ADMOB_TEST_REWARDED_ID to MY_TARGET_TEST_REWARDED_SLOT_ID.toString(),
                ADMOB_TEST_NATIVE_ID to MY_TARGET_TEST_NATIVE_SLOT_ID.toString()
            )
        )
    }
}
