/*
 * Holds the app's process-wide model as one singleton: repositories, managers, billing, server
 * names and many per-store and per-device feature flags. Startup has two parts. LoadTask gathers
 * the options, locations, landscapes, locale and remote-config loads into one composite task, then
 * runs a final callback that sets up networking and the servers. start() then starts the
 * long-lived components. Most feature flags are computed each time they are read, from the `store`
 * value, `isSberDevice` and whether the device is a TV or auto device, so changing `store` takes
 * effect right away.
 */
package yo.lib.mp.model

import billing.BillingApi
import app.util.Analytics
import core.AsyncAccess
import app.util.Logger
import i18n.Localizer
import c8.AppInfo
import platform.Settings
import random.RandomSource
import rs.lib.mp.task.CallbackTask
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.TaskEvent
import services.RemoteConfigProvider
import core.Diagnostics
import units.UnitManager

import yo.lib.mp.model.appdata.AppdataRepository
import yo.lib.mp.model.billing.BillingController
import yo.lib.mp.model.billing.BillingModel
import yo.lib.mp.model.landscape.LandscapeDiskRepository
import yo.lib.mp.model.landscape.LandscapeFileRepository
import yo.lib.mp.model.landscape.LandscapeRepository
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscape.showcase.LandscapeShowcaseRepository
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings
import yo.lib.mp.model.options.Options
import yo.lib.mp.model.radar.YoRadar
import yo.lib.mp.model.server.YoServer
import yo.lib.mp.model.weather.MomentWeather

object YoModel {
    @JvmField
    var debugSeasonId: String? = null
    lateinit var options: Options
    /**
     * Set to null by LoadTask.doAfterFinish once loading ends, so a non-null value means loading
     * is still pending or running.
     */
    var loadTask: LoadTask? = LoadTask()
    @JvmStatic
    val settings: Settings = Settings.instance
    var landscapeDiskRepository: LandscapeDiskRepository = LandscapeFileRepository()
    @JvmField
    var remoteConfig: YoRemoteConfig = YoRemoteConfig(RemoteConfigProvider.Default())
    val locationManager: LocationManager = LocationManager()
    val landscapeManager: LandscapeManager = LandscapeManager()
    val licenseManager = LicenseManager()
    @JvmField
    val landscapeRepo: LandscapeRepository =
        LandscapeRepository()
    val showcaseRepo: LandscapeShowcaseRepository = LandscapeShowcaseRepository()
    val appdataRepo: AppdataRepository = AppdataRepository()
    val weatherResponseMonitor: WeatherResponseMonitor = WeatherResponseMonitor()
    @JvmField
    val billingModel: BillingModel = BillingModel()
    /**
     * The setter allows exactly one non-null assignment. A null value fails checkNotNull, and a
     * second assignment fails check() because billingController is already set. Each throws
     * IllegalStateException after the field has already been stored.
     */
    var billingService: BillingApi? = null
        set(value) {
            field = value
            checkNotNull(value)
            check(billingController == null)
            billingController = BillingController(value)
        }
    var billingController: BillingController? = null
    val radar: YoRadar = YoRadar()
    @JvmField
    val ad: YoAdvertising = YoAdvertising()
    /**
     * Equal values return early, so licenseManager.updateUnlimited() runs only on a real change of
     * edition.
     */
    var edition: Edition = Edition.FREE
        set(value) {
            if (field == value) return
            field = value
            licenseManager.updateUnlimited()
        }
    @JvmField
    var store: Store = Store.PLAY_STORE
    @JvmField
    var debugWeather: MomentWeather = MomentWeather()
    const val BETA_SERVER_NAME: String = "beta"
    const val SERVER_NAME1: String = "android1"
    const val SERVER_NAME2: String = "android2"
    const val SERVER_NAME3: String = "android3"
    const val SERVER_NAME4: String = "android4"
    const val LOCATION_SERVER_NAME1: String = "location1"
    const val LOCATION_SERVER_NAME2: String = "location2"
    const val LOCATION_BETA_SERVER_NAME: String = "beta-location"
    const val SERVER_CLIENT_ID: String = "android"
    const val ORIGINAL_ROOT_DOMAIN: String = "weatherapp.example"

    @JvmStatic
    fun buildAsyncAccess(): AsyncAccess {
        val task = CompositeTask()
        task.addOrNot(loadTask)
        return AsyncAccess(task)
    }

    fun requireBillingController(): BillingController {
        return checkNotNull(billingController)
    }

    /**
     * Each location server is picked with probability 0.5. Beta builds may ignore this result in
     * initYoServers.
     */
    private fun randomiseLocationServerName(): String {
        return if (RandomSource.instance.nextDouble() < 0.5)
            LOCATION_SERVER_NAME1 else LOCATION_SERVER_NAME2
    }

    /**
     * Splits [0,1) into four equal bands. For example, 0.3 falls in the second band and gives
     * SERVER_NAME3, while 0.9 gives SERVER_NAME1.
     */
    private fun randomiseYoServerName(): String {
        var it = RandomSource.instance.nextDouble()
        return when {
            it < 0.25 -> SERVER_NAME2
            it < 0.5 -> SERVER_NAME3
            it < 0.75 -> SERVER_NAME4
            else -> SERVER_NAME1
        }
    }

    @Suppress("unused")
    val isRussianStore: Boolean get() = isRustore ||
            store == Store.RUMARKET ||
            store == Store.NASHSTORE ||
            store == Store.APPBAZAR ||
            isSberDevice

    @JvmStatic
    val isAppUpdateAvailable: Boolean get() = store == Store.PLAY_STORE || store == Store.HUAWEI || isRustore

    @JvmStatic
    val isAlarmClockSupported: Boolean get() = !AppInfo.instance.isTv()

    @JvmStatic
    val isEmailAvailable: Boolean get() = !isSberDevice && !AppInfo.instance.isAuto()

    @JvmStatic
    val isMapAvailable: Boolean get() = !isSberDevice && store != Store.AMAZON && !AppInfo.instance.isTv()

    @JvmStatic
    val isWallpaperAvailable: Boolean get() = !isSberDevice && store != Store.AMAZON && !AppInfo.instance.isTv()

    @JvmStatic
    val isDaydreamAvailable: Boolean get() = !isSberDevice && store != Store.AMAZON && !AppInfo.instance.isTv()

    @JvmStatic
    val isAuthorLandscapesSupported: Boolean get() = !isSberDevice

    /**
     * Resolution order: a non-null userRootDomain always wins. Next comes the server setting,
     * unless it equals ORIGINAL_ROOT_DOMAIN. Then the remote config key "root_domain", and finally
     * ORIGINAL_ROOT_DOMAIN. For example, server = original, user = null and remote = null gives
     * ORIGINAL_ROOT_DOMAIN.
     */
    @JvmStatic
    val rootDomain: String get() {
        val serverRootDomain = GeneralSettings.serverRootDomain
        var result: String? = if (serverRootDomain == ORIGINAL_ROOT_DOMAIN) null else serverRootDomain
        val userRootDomain = GeneralSettings.userRootDomain
        if (userRootDomain != null) return userRootDomain
        if (result == null) {
            result = remoteConfig.getString("root_domain")
            if (result == null) return ORIGINAL_ROOT_DOMAIN
        }
        return result
    }

    @JvmStatic
    val isFree: Boolean
        get() {
            return edition == Edition.FREE
        }

    /**
     * Server name precedence, from lowest to highest: a random pick, then BETA_SERVER_NAME for
     * beta builds, then "mobile1" with a test client id on TV developer builds, then
     * DebugOptions.yoServerName for beta builds when it is set. A missing clientId becomes an
     * empty string.
     */
    fun initYoServers() {
        var clientId = GeneralSettings.clientId ?: ""
        var serverName = randomiseYoServerName()
        if (Analytics.isBeta) serverName = BETA_SERVER_NAME

        if (AppInfo.instance.isTv() && Analytics.isDeveloper) {
            serverName = "mobile1"
            clientId = "test-client"
        }

        if (Analytics.isBeta) {
            val debugServerName = DebugOptions.yoServerName
            serverName = debugServerName ?: serverName
        }
        YoServer.instantiate(serverName, clientId)
        YoServer.version = 3
        // These params are filled in before LandscapeServer.setDefaultParams below, so the
        // landscape defaults are built from params that already hold the client and build entries.
        YoServer.params.put("client", SERVER_CLIENT_ID)
        YoServer.params.put("build", AppInfo.instance.getBuild())
        if (store == Store.HUAWEI) {
            YoServer.params.put("hms", null)
        }
        LandscapeServer.setDefaultParams(Diagnostics.copyParams(YoServer.params))
        val locationServerName = randomiseLocationServerName()
        // Beta non-developer builds use the beta location server. Every other build uses the
        // random pick made just above.
        YoServer.setLocationServerName(if (Analytics.isBeta && !Analytics.isDeveloper) LOCATION_BETA_SERVER_NAME else locationServerName)
    }

    @JvmStatic
    fun start() {
        locationManager.start()
        landscapeManager.start()
        landscapeRepo.start()
        billingController?.start()
        weatherResponseMonitor.start()
        licenseManager.start()
        remoteConfig.start()
    }

    @JvmStatic
    val SAVE_AUTHORED_LANDSCAPE_TO_FILES_FIRST: Boolean
        get() = Analytics.isDeveloper

    @JvmStatic
    val isSaleAvailable: Boolean
        get() = !isSberDevice && !AppInfo.instance.isTv() && store != Store.APPBAZAR

    @JvmStatic
    val areWidgetsAvailable: Boolean
        get() = !isSberDevice && store != Store.AMAZON && !AppInfo.instance.isTv()

    @JvmStatic
    val isAdsAvailable: Boolean
        get() = !isSberDevice && !AppInfo.instance.isTv()

    @JvmStatic
    val areNotificationsAvailable: Boolean
        get() = !isSberDevice && !AppInfo.instance.isTv()

    @JvmStatic
    val isParallaxAvailable: Boolean
        get() = !isSberDevice

    @JvmStatic
    val isLandscapeLockingEnabled: Boolean
        get() = !isSberDevice && store != Store.RUSTORE_TV && !AppInfo.instance.isTv()

    val isRustore: Boolean
        get() = store == Store.RUSTORE || store == Store.RUSTORE_TV


    val isSberDevice: Boolean get() = store === Store.SBER|| store === Store.SBER_PORTAL
    @JvmStatic
    val isShareAvailable: Boolean
        get() = !isSberDevice && !AppInfo.instance.isTv()
    @JvmStatic
    val isUserAuthAvailable: Boolean
        get() = !isSberDevice && !AppInfo.instance.isTv()
    @JvmStatic
    val isRateAvailable: Boolean
        get() = !isSberDevice
    @JvmStatic
    val toForceFullScreenActivities: Boolean
        get() = isSberDevice
    @JvmStatic
    val toAvoidStoreLinking: Boolean
        get() = isSberDevice || store === Store.APPLAND
    @JvmField
    val SUPPORTED_LANGUAGES: Array<String> = arrayOf(
        "en",
        "es",
        "ar",
        "fa",
        "bg",
        "id",
        "bs", "ca",
        "et",
        "eu",
        "nl",
        "de",
        "sk",
        "cs",
        "da",
        "fr",
        "pl",
        "hu",
        "sv",
        "it", "no",
        "tr",
        "hr",
        "sr",
        "mk",
        "sl",
        "ru", "uk", "ro",
        "pt",
        "fi",
        "sq", "lv", "el",
        "ja",
        "ko",
        "chs",
        "cht", "vi",
        "be",
        "he", "hy", "uz"
    )

    const val CURRENT_WEATHER_PRELOAD_TIMEOUT: Long = 2000

    /**
     * The five flags decide which sub-loads doInit adds. They are read only in doInit, so they
     * must be set before the task is started.
     */
    class LoadTask : CompositeTask() {
        var isOptions = true
        var isLocations = true
        var isLandscapes = true
        var isRemoteConfig = true
        var isLocale = true

        override fun doInit() {
            Logger.i("LoadTask.doInit()")
            // Set as not cancellable, so the model is never left partly loaded.
            setCancellable(false)
            // The billing model is attached only when the edition is FREE at the moment loading
            // begins.
            if (isFree) {
                licenseManager.billingModel = billingModel
            }

            add(CallbackTask {
                Logger.i("launchCount=${settings.get("launchCount")}")
            }, false, "successive")


            if (this.isLocations) {
                this.addOrNot(locationManager.loadTask, true)
            }
            if (this.isLandscapes) {
                this.addOrNot(landscapeRepo.loadTask)
            }
            if (this.isLocale) {
                this.addOrNot(Localizer.loadTask, true)
            }
            if (this.isOptions) {
                // Options are created lazily here, so an instance assigned before loading is kept
                // and loaded instead of being replaced.
                if (!::options.isInitialized) options = Options()
                this.addOrNot(options.loadTask)
            }
            if (isRemoteConfig) {
                this.add(RemoteConfigLoadTask(YoModelHelper.remoteConfigDefaultsXmlLocator), true)
            }
            // This callback is added last and reads results of the earlier sub-loads: the
            // landscape JSON, GeneralOptions.installVersion and the server settings.
            // handleFirstLaunch calls options.invalidate(), so options must be initialized. That
            // holds only if isOptions was true or options was assigned beforehand.
            this.add(CallbackTask {
                if (isLandscapes) {
                    landscapeManager.readJson()
                }
                // A null installVersion means the app has never finished a first launch.
                // handleFirstLaunch stores the version, so this branch runs once per install.
                if (GeneralOptions.installVersion == null) {
                    handleFirstLaunch()
                }
                // Networking is set up before initYoServers, so the server objects are created
                // after the HTTP client is in place.
                YoModelHelper.initNetworking()
                YoModel.initYoServers()

                // On TV developer builds, this overrides the client and build params that
                // initYoServers just wrote.
                if (AppInfo.instance.isTv() && Analytics.isDeveloper) {
                    Analytics.testMode = true
                    YoServer.params.put("client", "android")
                    YoServer.params.put("build", "2.31.3")
                    Logger.i("params.client=" + YoServer.params.get("client"))
                }
            }, false, "successive")
        }

        private fun handleFirstLaunch() {
            GeneralOptions.installVersion = AppInfo.instance.getVersion()
            firstLaunchInitUnitSystem()
            services.Analytics.instance.logEvent("host_first_launch", null)
        }

        /**
         * Takes the default unit system for the first launch and invalidates options so that the
         * change is persisted.
         */
        private fun firstLaunchInitUnitSystem() {
            val unitSystemId = UnitManager.getDefaultUnitSystem()
            UnitManager.setUnitSystem(unitSystemId)
            options.invalidate()
        }

        /**
         * Clearing loadTask lets buildAsyncAccess and other callers see that loading has finished.
         */
        override fun doAfterFinish() {
            loadTask = null
        }

        override fun doFinish(e: TaskEvent) {
            // The user origin is updated only after the base finish handling.
            super.doFinish(e)
            licenseManager.updateUserOrigin();
        }
    }

}
