/*
 * Acts as the process-wide host singleton for the Android app. Construction through the
 * companion's init stores the instance, installs analytics and crash reporting, and configures the
 * model; if the NaN check passes, it runs initApplication to set global flags, storage, services
 * and the screen receiver. Loading is a separate step: load or runWhenReady starts a single
 * HostLoadTask, and when it finishes onLoad starts the controllers, listeners and advertising,
 * while ReadinessGate offers the same path as a LoadGate. After load, options saves, weather cache
 * saves and location writes are gathered in a watcher task so whenWorkFinished can wait for
 * pending I/O. Session counts, pause state, screen power and configuration changes are kept in
 * fields and forwarded through Signals.
 */
package yo.host

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Debug
import android.os.Handler
import android.os.Looper
import activityhelper.ActivityHelper
import adsupport.AdSupport
import admob.ConsentProvider
import ads.InterstitialAdOwner
import ads.RewardedVideoAdOwner
import ads.AdvertisingFactory
import alarm.AlarmController
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.WorkManager
import appearance.AppearanceController
import c8.AppInfo
import appui.LandscapeTasks
import app.alarm.MainFragment
import ji.BaseActivity
import base.BaseFragment
import billing.IAndroidBillingService
import clock.ClockNavigation
import clock.ClockSettings
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.squareup.picasso.Picasso
import commonres.CommonDrawables
import services.Analytics
import app.util.AppContext
import app.util.ContextHolder
import core.CrashReporter
import core.DebugFlags
import core.Diagnostics
import core.LoadGate
import core.MpRunnable
import app.util.Logger
import core.ReadyCallback
import rs.lib.mp.thread.ThreadController
import debugtools.DebugTools
import deskclock.DeskClock
import device.ConfigUtil
import device.DeviceUtil
import hostcore.ActivityLifecycleTracker
import hostcore.ApplicationBackgroundMonitor
import hostcore.BillingServiceFactory
import hostcore.FilesPurgeController
import hostcore.LocaleController
import hostcore.OptionsLoadTask
import hostcore.PlatformServiceFactory
import hostcore.PostLoadController
import hostcore.StartupTaskController
import system.InAppReviewControllerFactory
import hostmodel.HostLoadTask
import hostmodel.HostModel
import hostoptions.AppOptions
import hostoptions.NotificationOptions
import landscapetask.LandscapeTask
import lifecycle.AppLifecycle
import logging.LogSettings
import mediaaccess.MediaAccess
import nativecrash.NativeCrashReporter
import rainnotification.RainNotificationController
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task as BaseTask
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.TaskEvent
import rsandroid.AndroidApp
import rsandroid.AndroidDebug
import rsandroid.AndroidFeatures
import services.ActivityHelperFactory
import services.AppServices
import services.LandscapeTaskFactory
import rs.lib.mp.event.Signal
import storage.StorageRegistry
import storageaccess.FileAccess
import telemetry.AnalyticsManager
import telemetry.CrashManager
import temperaturenotification.TemperatureLeapNotificationController
import testing.TestSupport
import d8.CountdownTimer as Timer
import time.TimeUtil
import yo.lib.mp.model.options.UiOptions
import util.StringUtil
import rs.lib.mp.thread.ThreadUtil
import weatherupdate.WeatherUpdateController
import widgetselection.WidgetSelectionController
import yo.activity.MainActivity
import yo.alarm.lib.AlarmService
import yo.alarm.lib.AlarmStateManager
import yo.app.R
import yo.app.view.ads.AppOpenAdOwner
import yo.host.service.NotificationServiceController
import yo.host.service.OngoingNotificationService
import yo.host.worker.HandlerExecutor
import yo.host.worker.JobController
import yo.host.worker.RuConfigDownloadWorker
import yo.lib.mp.model.Edition
import yo.lib.mp.model.Store
import yo.lib.mp.model.Version
import yo.lib.mp.model.YoAdvertising
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoRemoteConfig
import yo.lib.mp.model.ad.NativeSplashAdOwner
import yo.lib.mp.model.ad.YoAdvertisingAccess
import yo.lib.mp.model.landscape.AndroidRandomLandscapeController
import yo.lib.mp.model.landscape.LandscapeFileRepository
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LoadShowcaseTask
import yo.lib.mp.model.landscape.author.LandscapeStorageNotifier
import yo.lib.mp.model.landscape.saf.LandscapeSafRepository
import yo.lib.mp.model.landscape.saf.LandscapeStorage
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.location.GeoLocationMonitor
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings
import yo.lib.mp.model.options.Options
import yo.lib.mp.model.storage.YoStorage
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.icon.WeatherIconPicker
import yo.notification.rain.WeatherUpdateWorker
import yo.wallpaper.WallpaperHost

/**
 * The constructor is private, so instances come only from the companion's init. The init block
 * publishes this object as the singleton before any other setup, so getInstance already works
 * while the later steps run.
 */
class YoHost private constructor(application: YoWindowApplication) {
    private val eventBus = Signal<Any?>()
    /**
     * Dispatched with null both when the active session count rises from 0 to 1 and when it falls
     * back to 0, so listeners must call hasActiveSessions to tell which case they are seeing.
     */
    val sessionEvent = Signal<Any?>()
    @JvmField
    val screenOnEvent = Signal<Any?>()
    @JvmField
    val screenOffEvent = Signal<Any?>()
    @JvmField
    val configurationEvent = Signal<Any?>()
    /**
     * Lets code outside this class wait for the host load. isReady reflects isLoaded, and
     * whenReady calls load, which starts the load task if it is not already running.
     */
    @JvmField
    val readinessGate: LoadGate = ReadinessGate()
    /**
     * Created on first access rather than during construction.
     */
    val appOpenAdOwner by lazy { AppOpenAdOwner() }
    @JvmField
    val serviceFactory = PlatformServiceFactory()
    private val advertisingFactory = AdvertisingFactory()
    val appearanceController: AppearanceController by lazy { AppearanceController(application) }
    val screenTracker = ScreenTracker()
    val androidTvFeatures = AndroidTvFeatures()
    private val iconManager = WeatherIconPicker()
    /**
     * Because this is a HashSet, adding the same listener twice registers it only once, and the
     * order in which listeners are notified is not defined.
     */
    private val listeners: MutableSet<OrientationListener> = HashSet<OrientationListener>()

    /**
     * Tracks the screen on/off state and dispatches the matching screen signal.
     */
    private val screenReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // On SCREEN_ON the receiver reads the real screen state instead of assuming the screen
            // is on, and it dispatches only when that state differs from isScreenOn. For example,
            // if isScreenOn is already true nothing is sent, and if the device reports the screen
            // as off, screenOffEvent is sent instead.
            if ("android.intent.action.SCREEN_ON" == action) {
                val isOn = DeviceUtil.isScreenOn(context)
                if (isScreenOn != isOn) {
                    // handle incorrect state
                    isScreenOn = isOn
                    if (isOn) {
                        screenOnEvent.dispatch()
                    } else {
                        screenOffEvent.dispatch()
                    }
                }
                // This return keeps a SCREEN_ON broadcast from ever reaching the SCREEN_OFF branch
                // below.
                return
            }
            // SCREEN_OFF dispatches only when the stored state is on, so repeated off broadcasts
            // produce a single screenOffEvent.
            if ("android.intent.action.SCREEN_OFF" == action && isScreenOn) {
                isScreenOn = false
                screenOffEvent.dispatch()
            }
        }
    }

    private val application: YoWindowApplication

    /**
     * Created by serviceFactory during init and also handed to AnalyticsManager, so both
     * references point to the same service.
     */
    var analytics: Analytics
        private set
    private var crashReporter: CrashReporter
    /**
     * Holds the result of checkNaN, set during construction. When it is non-null, initApplication
     * is skipped and ensureInitialized throws.
     */
    var initError: Exception? = null
        private set

    /**
     * True while the background location guide shown is the ongoing notification's.
     */
    var isOngoingNotificationGuide = false
    val alarmMonitor = AlarmMonitor()
    val reviewControllerFactory: InAppReviewControllerFactory by lazy { InAppReviewControllerFactory(application) }

    /**
     * These private flags start false. When isStartupTracing is true, the init block starts method
     * tracing and initApplication stops it; isTracing does the same around onLoad.
     */
    private var isStartupTracing = false
    private var isTracing = false
    @JvmField
    var isDisposed = false

    /**
     * Updated only by endSession, and only when the user caused the close; it then receives
     * TimeUtil.getCurrentTime().
     */
    var sessionStartTime: Long = 0
        private set
    /**
     * Raised by beginSession and lowered by endSession; sessionEvent fires at the 0↔1 boundary.
     */
    private var activeSessionCount = 0
    /**
     * Flipped only by pause and resume, both of which ignore calls that would not change it.
     */
    var isPaused = false
        private set
    /**
     * Seeded from DeviceUtil in initApplication, then kept current by screenReceiver when screen
     * tracking is on.
     */
    private var isScreenOn = false
    /**
     * Set to 1, which is Configuration.ORIENTATION_PORTRAIT, at the start of initApplication, then
     * overwritten by the real configuration if one is available. onConfigurationChanged compares
     * against this value to decide whether to notify listeners.
     */
    private var orientation = 0
    /**
     * Holds the raw Configuration.uiMode bits. It stays 0 if the configuration could not be read,
     * and 0 reads as not night when masked with UI_MODE_NIGHT_MASK.
     */
    private var uiMode = 0

    /**
     * Must be set through initModel before the load task finishes, because onLoad reads
     * model.locationManager and calls model.start; reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var model: HostModel
    lateinit var localeController: LocaleController
    lateinit var applicationBackgroundMonitor: ApplicationBackgroundMonitor

    /**
     * This controller and the lateinit controllers below are assigned only in onLoad, so reading
     * any of them before the host has loaded throws.
     */
    lateinit var widgetSelectionController: WidgetSelectionController
        private set
    lateinit var rainNotificationController: RainNotificationController
        private set
    lateinit var temperatureLeapNotificationController: TemperatureLeapNotificationController
        private set
    lateinit var alarmController: AlarmController
        private set
    lateinit var filesPurgeController: FilesPurgeController
        private set
    lateinit var jobsController: JobController
        private set

    /**
     * Created in onLoad before the listeners that add tasks to it are registered. whenWorkFinished
     * and those listeners all depend on it existing.
     */
    private lateinit var workWatcher: CompositeTask
    /**
     * Stores the location service id currently in use, so optionsChangeListener can rebuild the
     * location service only when the resolved id changes.
     */
    private lateinit var geoLocationServiceId: String

    /**
     * Created by the first call to load and never cleared, so a host runs at most one load task
     * and later calls reuse it.
     */
    private var hostLoadTask: HostLoadTask? = null
    private var postLoadController: PostLoadController? = null
    private var startupTaskController: StartupTaskController? = null
    private var weatherUpdateController: WeatherUpdateController? = null
    /**
     * Created on the first options save by timerListener, then reused for every later save.
     */
    private var purgeTimer: Timer? = null

    var lifecycleCallbacks: ActivityLifecycleTracker? = null
        private set
    var notificationService: NotificationServiceController? = null
        private set

    init {
        instance = this
        this.application = application
        DebugFlags.isTest = false
        // Analytics and crash reporting are installed before the other steps because
        // initApplication and configureModel report through CrashManager and AnalyticsManager.
        analytics = serviceFactory.createAnalytics()
        AnalyticsManager.setAnalytics(analytics)
        crashReporter = serviceFactory.createCrashReporter()
        CrashManager.setReporter(crashReporter)
        AndroidApp.init("yo.app.free", application)
        configureModel()
        // initApplication's final log line reports the milliseconds elapsed since this value.
        startTimeMillis = System.currentTimeMillis()
        if (isStartupTracing) {
            Debug.startMethodTracing("/sdcard/host_start.trace", 80 * 1024 * 1024)
        }
        RuConfigDownloadWorker.scheduleDownload()
        // A failed check leaves initError set and skips all of initApplication, so globals such as
        // localeController stay unset.
        initError = checkNaN()
        if (initError == null) {
            initApplication()
        }
    }

    /**
     * Registered on options.onChange in onLoad. On each change it refreshes the notification
     * service below API level 31, then resolves the location service id: the debug override if
     * set, otherwise the default. It replaces the monitor's location service only when that id
     * differs from the stored one; for example, changing the override from null to a new id swaps
     * the service, while leaving it unchanged does nothing.
     */
    private val optionsChangeListener = object : EventListener<Event?> {
        override fun onEvent(value: Event?) {
            if (Build.VERSION.SDK_INT < 31) {
                notificationService?.update()
            }
            val locationServiceId = DebugOptions.locationServiceId
                ?: GeoLocationMonitor.defaultGeoLocationServiceId
            if (geoLocationServiceId != locationServiceId) {
                geoLocationServiceId = locationServiceId
                val manager = model.locationManager
                manager.geoLocationMonitor
                    .setLocationService(serviceFactory.createLocationService(application, geoLocationServiceId))
            }
        }
    }
    /**
     * Each weather cache save task is added to workWatcher, so whenWorkFinished also waits for
     * cache writes.
     */
    private val weatherCacheListener = object : EventListener<Event?> {
        override fun onEvent(value: Event?) {
            val task = (value as TaskEvent).task
            workWatcher.add(task)
        }
    }
    /**
     * Besides tracking the save in workWatcher, this listener attaches timerListener once to that
     * task's finish, so the purge timer is set up only after the options save completes.
     */
    private val optionsSaveListener = object : EventListener<TaskEvent?> {
        override fun onEvent(value: TaskEvent?) {
            val task = (value as TaskEvent).task
            workWatcher.add(task)
            task.onFinishSignal.addOnce(timerListener)
        }
    }
    /**
     * Location repository write transactions join workWatcher when they start, which keeps
     * whenWorkFinished waiting until they end.
     */
    private val writeTransactionListener = object : EventListener<Event?> {
        override fun onEvent(value: Event?) {
            workWatcher.add((value as TaskEvent).task)
        }
    }
    /**
     * Uses one shared timer built with 20000L and 1 whose tick calls filesPurgeController.purge.
     * Because every finished options save stops and then restarts it, a run of saves restarts the
     * countdown each time instead of scheduling one purge per save.
     */
    private val timerListener = object : EventListener<Event?> {
        override fun onEvent(value: Event?) {
            var timer = purgeTimer
            if (timer == null) {
                timer = Timer(20000L, 1)
                purgeTimer = timer
                timer.onTick.add(object : EventListener<Event?> {
                    override fun onEvent(value: Event?) {
                        filesPurgeController.purge()
                    }
                })
            }
            timer.stop()
            timer.start()
        }
    }

    val unusedAdvertising: AdSupport.Provider?
        get() = null

    /**
     * Returns the application object that was passed to the constructor.
     */
    val context: Context
        get() {
            return application
        }

    /**
     * Runs only in the free edition, as the last step of onLoad. It creates the secondary
     * advertisings and the primary one, makes the primary the active advertising, and switches to
     * ad.myTargetAdvertising when ad.toUseRussianNetwork turns true after initToUseRussianNetwork.
     * It then attaches consent and the rewarded, interstitial and native splash ad owners.
     */
    private fun initAdvertising() {
        if (!YoModel.isFree) return
        Logger.info("initAdvertising()")
        val ad = YoModel.ad
        // ad.consentController is assigned further down in this method, so any later call returns
        // here without building the advertisings again.
        if (ad.consentController != null) return

        ad.myTargetAdvertising = advertisingFactory.create("myTarget")
        ad.yandexAdvertising = advertisingFactory.create("yandex")
        val access = YoAdvertisingAccess.INSTANCE
        access.primaryAdvertising = advertisingFactory.createPrimary()
        YoAdvertisingAccess.setAdvertising(access.primaryAdvertising)
        ad.initToUseRussianNetwork()
        if (ad.toUseRussianNetwork) {
            // checkNotNull throws IllegalStateException if the factory returned null for that key,
            // rather than activating a missing advertising.
            val advertising = checkNotNull(ad.myTargetAdvertising)
            YoAdvertisingAccess.setAdvertising(advertising)
        }
        val consentController = ConsentProvider.getFactory().create(AppContext.context)
        ad.consentController = consentController
        val rewardedVideoOwner = RewardedVideoAdOwner(YoAdvertising.ADMOB_LANDSCAPE_REWARDED_VIDEO_ID)

        ad.rewardedVideoOwner = rewardedVideoOwner
        ad.interstitialOwner =
            InterstitialAdOwner(YoAdvertising.ADMOB_INTERSTITIAL_ID)
        ad.nativeSplashOwner =
            NativeSplashAdOwner(ContextHolder(AppContext.context), YoAdvertising.ADMOB_EXIT_NATIVE_ID)
    }

    private fun enableOngoingNotifications() {
        OngoingNotificationService.isEnabled = true
    }

    /**
     * Called only when DebugFlags.isDebug is true. It turns off strict mode, tracing and asserts,
     * disables the remote config no-cache switch, and forces release mode.
     */
    private fun resetDebugFlags() {
        DebugFlags.isStrictMode = false
        AndroidDebug.isTraceEnabled = false
        AndroidDebug.isAssertEnabled = false
        YoRemoteConfig.DEBUG_NO_CACHE = false
        AndroidDebug.isReleaseMode = true
    }

    /**
     * Always assigns the file repository first, then replaces it with the SAF repository when
     * landscape storage is initialized. It runs once after options finish loading and again on
     * every major storage change, so the repository can switch in either direction during a
     * session.
     */
    private fun initLandscapeRepository() {
        val yoModel = YoModel
        yoModel.landscapeDiskRepository = LandscapeFileRepository()
        val mode: String
        if (YoStorage.landscapeStorage.isInitialized) {
            yoModel.landscapeDiskRepository = LandscapeSafRepository()
            mode = "SAF"
        } else {
            mode = "FILES"
        }
        Logger.log("MelvaDex", "landscape disk repo set to $mode")
    }

    private fun initApplication() {
        // If resources or their configuration are null, orientation keeps this portrait value,
        // uiMode stays 0, and an IllegalStateException is reported instead of thrown.
        orientation = 1
        val resources: Resources? = application.resources
        if (resources != null) {
            val configuration: Configuration? = resources.configuration
            if (configuration != null) {
                orientation = configuration.orientation
                uiMode = resources.configuration.uiMode
            } else {
                CrashManager.report(IllegalStateException("myApplication.getResources().getConfiguration() is null"))
            }
        } else {
            CrashManager.report(IllegalStateException("myApplication.getResources() is null"))
        }
        // With the values configureModel sets (RELEASE true and store PLAY_STORE), isDebug
        // evaluates to false and isBeta to false.
        DebugFlags.isDebug = !Version.RELEASE
        DebugFlags.isBeta = YoModel.store == Store.BETA || !Version.RELEASE
        MainFragment.isHostInitialized = true
        // These flags are the inverse of DebugFlags.isTest, which the init block set to false.
        BaseActivity.isLive = !DebugFlags.isTest
        BaseFragment.isLive = !DebugFlags.isTest
        TestSupport.isEnabled = DebugFlags.isTest
        WallpaperHost.isHostInitialized = true
        ClockSettings.isHostInitialized = true
        UiOptions.isHostInitialized = true

        if (DebugFlags.isDebug) {
            resetDebugFlags()
        }

        if (DebugFlags.isBeta) {
            Diagnostics.isEnabled = true
        }

        // Other code obtains activity helpers and landscape tasks through AppServices, and both
        // are routed back to serviceFactory and LandscapeTasks.
        AppServices.setActivityHelperFactory(object : ActivityHelperFactory {
            override fun create(activity: Activity): ActivityHelper {
                return serviceFactory.createActivityHelper(activity)
            }
        })
        AppServices.setLandscapeTaskFactory(object : LandscapeTaskFactory() {
            override fun create(landscapeId: String): LandscapeTask {
                return LandscapeTasks.create(landscapeId)
            }
        })
        AppServices.setFileProviderAuthority("yo.free.fileprovider")

        if (DebugFlags.isBeta) {
            Logger.log("Host", "init: using scoped storage " + StorageRegistry.isScopedStorage())
        }
        // The landscape storage access is set before StorageRegistry registers
        // YoStorage.landscapeStorage below.
        YoStorage.landscapeStorageAccess = LandscapeStorage()

        StorageRegistry.fileAccess = FileAccess(application)
        StorageRegistry.mediaAccess = MediaAccess(application)
        StorageRegistry.registerLandscapeStorage(YoStorage.landscapeStorage)

        GeoLocationMonitor.TRACE = true
        LogSettings.setEnabled(DebugFlags.isDebug || DebugFlags.isTest)
        if (DebugFlags.isBeta) {
            enableOngoingNotifications()
        }
        OngoingNotificationService.isEnabled = true
        LoadShowcaseTask.ourShowcaseIntroductionVersionCode = 644
        localeController = LocaleController()
        // The options load task is attached here but not started. Its first finish runs
        // initLandscapeRepository once, because subscribeOnce drops the subscription afterwards.
        val options: Options = AppOptions()
        YoModel.options = options
        val task = OptionsLoadTask(options)
        task.onFinishSignal.subscribeOnce { initLandscapeRepository() }
        options.loadTask = task
        // Unlike the one-time subscription above, this one stays active, so each major landscape
        // storage change re-picks the repository.
        LandscapeStorageNotifier.INSTANCE.onMajorChange.subscribe { initLandscapeRepository() }

        // Memory figures are divided by 1048576, which is 1024×1024, to give whole megabytes.
        val s = ("Host.onCreate(), manufacturer=" + Build.MANUFACTURER + ", model=" + Build.MODEL
                + ", Android: " + Build.VERSION.SDK_INT + ", total memory: "
                + (Runtime.getRuntime().maxMemory() / 1048576L) + "MB"
                + ", memory consumed: " + (Runtime.getRuntime().totalMemory() / 1048576L)
                + "MB"
                + ", flavor: freePlay")
        if (!DebugFlags.isTest) {
            Logger.info(s + ", arch: " + System.getProperty("os.arch"))
        }
        AppServices.setPlatformHandler(serviceFactory.createPlatformHandler())
        // HandlerExecutor runs its work on the main looper.
        HandlerExecutor.init(Handler(Looper.getMainLooper()))
        YoModel.remoteConfig = YoRemoteConfig(serviceFactory.createRemoteConfigSource())
        val callbacks = ActivityLifecycleTracker()
        lifecycleCallbacks = callbacks
        application.registerActivityLifecycleCallbacks(callbacks)
        AppLifecycle.attach(application)
        // When notifications are unavailable, notificationService stays null, and the ?. calls in
        // optionsChangeListener and onLoad's posted block skip it.
        if (YoModel.areNotificationsAvailable) {
            val service = NotificationServiceController()
            AppServices.setNotificationController(service)
            notificationService = service
        }
        val monitor = ApplicationBackgroundMonitor()
        monitor.start()
        applicationBackgroundMonitor = monitor

        val appContext = application.applicationContext
        // The screen state is seeded before the receiver is registered, so the receiver's first
        // comparison has a real starting value.
        this.isScreenOn = DeviceUtil.isScreenOn(appContext)

        // Without AppInfo.trackScreenState the receiver is never registered, so screenOnEvent and
        // screenOffEvent never fire.
        if (AppInfo.trackScreenState) {
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_SCREEN_ON)
            filter.addAction(Intent.ACTION_SCREEN_OFF)

            application.applicationContext.registerReceiver(screenReceiver, filter)
        }

        AlarmService.isDebug = DebugFlags.isDebug
        AlarmStateManager.isDebug = DebugFlags.isDebug
        // Each alarm event is turned into an analytics event named by its category, carrying
        // "action" and "label" properties.
        AlarmStateManager.eventTracker =
            { category: String, action: String, label: String ->
                val eventProperties: MutableMap<String, String> = HashMap<String, String>()
                eventProperties.put("action", action)
                eventProperties.put("label", label)
                AnalyticsManager.logEvent(category, eventProperties)
            }

        ClockNavigation.setMainActivityClass(MainActivity::class.java)

        DeskClock.setProviderAuthority("yo.free.deskclock.provider")

        if (this.isStartupTracing) {
            Debug.stopMethodTracing()
        }

        // createInitError returns the name of the first missing resource. Storing it in
        // AndroidApp.loadResourcesError makes onLoad return instead of throwing on a failed load,
        // and it stops the posted start of notifications and jobs.
        val resourceError = createInitError()
        if (resourceError != null) {
            AndroidApp.loadResourcesError = resourceError
            Logger.log("Host", "init: failedToLoadResources!")
        }

        // Picasso's setSingletonInstance throws if a singleton already exists. Only the two caught
        // errors are reported here.
        val builder = Picasso.Builder(application)
        try {
            Picasso.setSingletonInstance(builder.build())
        } catch (e: ExceptionInInitializerError) {
            CrashManager.report(e)
        } catch (e: NullPointerException) {
            CrashManager.report(e)
        }

        Logger.info("Host.init(), ms=" + (System.currentTimeMillis() - startTimeMillis))
    }

    /**
     * Sets the edition, release flag and store. In the free edition it creates the billing service
     * and turns off its test mode unless the store is APPBAZAR; the cast throws ClassCastException
     * if the service is not an IAndroidBillingService.
     */
    private fun configureModel() {
        val yoModel = YoModel
        yoModel.edition = Edition.FREE
        Version.RELEASE = true
        YoModel.store = Store.PLAY_STORE
        yoModel.landscapeManager.randomController =
            AndroidRandomLandscapeController(yoModel.landscapeManager)

        if (YoModel.isFree) {
            yoModel.billingService = BillingServiceFactory().createBillingService()

            if (YoModel.store != Store.APPBAZAR) {
                val billingService = yoModel.billingService
                (billingService as IAndroidBillingService).setTestMode(false)
            }
        }
    }

    /**
     * Called through the load task's finish callback. On a task error it throws
     * IllegalStateException, unless a resource error was already recorded, in which case it
     * returns without starting anything.
     */
    private fun onLoad(loadTask: BaseTask) {
        val task = loadTask as HostLoadTask
        if (task.error != null) {
            if (AndroidApp.loadResourcesError == null) throw IllegalStateException(
                task.error.toString()
            )
            return
        }
        Logger.info("Host.onLoad(), launchCount=" + GeneralSettings.activitySessionCount + ", this=" + this)
        ThreadUtil.assertMainThread()
        if (this.isTracing) {
            Debug.startMethodTracing(
                "/sdcard/host_start.trace",
                80 * 1024 * 1024
            )
        }

        System.currentTimeMillis()
        TimeUtil.setGmtCorrectionMinutes(GeneralOptions.gmtCorrectionMinutes)

        // A version code of -1 skips the bookkeeping. For example, with last 640 and current 650,
        // 650 is stored and the remote config download timestamp is reset; when last is -1 the new
        // code is stored but nothing is reset.
        val version = AppInfo.getVersionCode()
        val lastVersion = GeneralSettings.lastVersionCode
        if (version != -1L && version != lastVersion.toLong()) {
            GeneralSettings.lastVersionCode = version.toInt()
            if (lastVersion != -1) {
                // this is not the first run in the app lifetime
                YoRemoteConfig.resetLastDownloadAttemptTimestamp()
            }
        }

        // The watcher must exist before the cache, options and location listeners below are
        // registered, because they call workWatcher.add.
        val watcher = CompositeTask()
        watcher.setWatcher(true)
        workWatcher = watcher
        if (DebugFlags.isDebug) {
            DebugTools.install(application)
        }
        // The Firebase token is fetched only in debug builds and never for the HUAWEI store. The
        // result is only logged.
        if (DebugFlags.isDebug && YoModel.store != Store.HUAWEI) {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task -> onFirebaseToken(task) }
        }

        // A failure while reading the license or setting the property is reported to CrashManager
        // and does not stop loading.
        try {
            AnalyticsManager.setUserProperty(
                "subscription_powered",
                StringUtil.fromBoolean(YoModel.licenseManager.isSubscriptionPowered)
            )
        } catch (t: Exception) {
            CrashManager.report(t)
        }

        val isNativeCrashDevice = false
        Logger.info("isNativeCrashDevice=" + isNativeCrashDevice)

        NativeCrashReporter.isEnabled = !isNativeCrashDevice

        // promo covers
        LandscapeInfoCollection.get("com.yowindow.station").manifest.coverId =
            "station_promo_512"
        LandscapeInfoCollection.get("com.yowindow.ocean").manifest.coverId =
            "ocean_promo_512"

        val postLoad = PostLoadController()
        postLoad.start()
        this.postLoadController = postLoad

        WeatherManager.getCache().onSaveTaskLaunch.add(this.weatherCacheListener)

        val locationManager = model.locationManager
        this.filesPurgeController = FilesPurgeController()

        val yoModel = YoModel
        yoModel.options.onChange.add(this.optionsChangeListener)
        yoModel.options.onSaveTaskLaunch.add(this.optionsSaveListener)
        locationManager.repository.writeTransactionTask.onStartSignal
            .add(this.writeTransactionListener)

        // Stores the resolved id so optionsChangeListener can later detect that the override has
        // changed.
        val locationServiceId = DebugOptions.locationServiceId
            ?: GeoLocationMonitor.defaultGeoLocationServiceId
        this.geoLocationServiceId = locationServiceId
        locationManager.geoLocationMonitor
            .setLocationService(this.serviceFactory.createLocationService(application, geoLocationServiceId))

        // "displayed" is true only when notifications are available, the temperature option is
        // enabled, and the system allows notifications for the app.
        val enabled = (NotificationOptions.isAvailable()
                && NotificationOptions.temperature.isEnabled() && NotificationManagerCompat.from(AndroidApp.getInstance().getContext())
            .areNotificationsEnabled())
        val props1: MutableMap<String, String> = HashMap<String, String>()
        props1.put("displayed", StringUtil.fromBoolean(enabled))
        AnalyticsManager.logEvent("temperature_notification", props1)

        locationManager.selectLocation("#home", true)
        this.jobsController = JobController()
        // YoModel starts before the license manager gets the billing model, and model.start comes
        // after both.
        YoModel.start()
        if (YoModel.isFree) {
            yoModel.licenseManager.billingModel = YoModel.billingModel
        }
        model.start()
        if (DebugFlags.isTest) {
            initTestMode()
        }

        this.widgetSelectionController = WidgetSelectionController()

        appearanceController.start()

        val startupTasks = StartupTaskController()
        startupTasks.start()
        this.startupTaskController = startupTasks
        val controller = WeatherUpdateController(application)

        // When AndroidFeatures.useWorkManager is true, the weather, rain and temperature
        // controllers are created and stored but not started. WeatherUpdateWorker is scheduled
        // instead, and the "temperature_change_check" unique work is cancelled.
        if (!AndroidFeatures.useWorkManager) {
            controller.start()
        }
        this.weatherUpdateController = controller

        this.alarmController = AlarmController()

        val notificationController = RainNotificationController(application)

        if (AndroidFeatures.useWorkManager) {
            WeatherUpdateWorker.schedule(application)
        } else {
            notificationController.start()
        }
        this.rainNotificationController = notificationController

        val temperatureNotificationController = TemperatureLeapNotificationController(application)

        if (AndroidFeatures.useWorkManager) {
            WorkManager.getInstance(application).cancelUniqueWork("temperature_change_check")
        } else {
            temperatureNotificationController.start()
        }

        this.temperatureLeapNotificationController = temperatureNotificationController

        // Posting to the main thread starts the notification service and jobs after onLoad
        // returns. Both are skipped when a resource error was recorded.
        ThreadController.getMain().post {
            if (AndroidApp.loadResourcesError != null) return@post
            notificationService?.start()
            jobsController.start()
        }

        if (this.isTracing) {
            Debug.stopMethodTracing()
        }

        // Advertising is initialized last, after the model and license billing model have started.
        initAdvertising()
    }

    /**
     * Logs the token on success. On failure it warns, except on test devices, where nothing is
     * logged.
     */
    private fun onFirebaseToken(task: Task<String>) {
        if (!task.isSuccessful) {
            if (!DeviceUtil.isTestDevice()) {
                Logger.warning("Firebase.getInstanceId failed")
            }
            return
        }
        Logger.info("Firebase token: " + task.result)
    }

    // Checks that floating-point NaN handling works on this device.
    private fun checkNaN(): Exception? {
        // Returns the exception instead of throwing it, so the init block can store it in
        // initError and skip initApplication.
        if (!Float.NaN.isNaN()) {
            return RuntimeException("NaN test failed")
        }
        return null
    }

    /**
     * Checks resources in a fixed order and returns the name of the first one that is missing; if
     * a lookup throws, it returns the name of the step it was on. For example, an exception while
     * loading CommonDrawables.appIcon returns "ic_yowindow". It then looks up the raw resource by
     * name: an id of 0 gives "uiAtlas", and otherwise it returns null.
     */
    private fun createInitError(): String? {
        var result = "settings"

        var resource: Int
        try {
            result = "settings"
            resource = R.drawable.ic_settings_grey600_24dp
            if (ContextCompat.getDrawable(application, resource) == null) {
                return result
            }
            result = "ic_yowindow"
            resource = CommonDrawables.appIcon
            if (ContextCompat.getDrawable(application, resource) == null) {
                return result
            }
            result = "weatherIcon"
            resource = CommonDrawables.weatherIcon
            if (ContextCompat.getDrawable(application, resource) == null) {
                return result
            }
            result = "temperatureIcon"
            resource = R.drawable.t0
            if (ContextCompat.getDrawable(application, resource) == null) {
                return result
            }
        } catch (e: Exception) {
            return result
        }

        resource = context.resources
            .getIdentifier("xhdpi_ui_bin", "raw", context.packageName)
        if (resource == 0) {
            result = "uiAtlas"
        } else {
            return null
        }

        return result
    }

    private fun initTestMode() {
        initTestModel()
    }

    private fun initTestModel() {
        val yoModel = YoModel
    }

    /**
     * Fails when the host's start failed, so callers don't read services it never set up.
     */
    fun ensureInitialized() {
        // check throws IllegalStateException with initError in its message whenever the
        // construction-time check failed.
        check(initError == null) { "host start failed: $initError" }
    }

    /**
     * This must run before the load task finishes, since onLoad dereferences model.
     */
    fun initModel(model: HostModel) {
        Logger.info("Host.init(), model=$model")
        this.model = model
        Logger.info("Host.init(), myModel=" + this.model + ", this=" + this)
    }

    /**
     * Returns false before the first load call and while the task is still running.
     */
    fun isLoaded(): Boolean {
        val task = hostLoadTask
        return task != null && task.isFinished
    }

    fun hasActiveSessions(): Boolean {
        return activeSessionCount != 0
    }

    /**
     * Updates the locale first. It notifies orientation listeners only when the orientation
     * actually changes, and for night mode it compares the stored uiMode bits with the new
     * configuration. For example, stored bits showing night off with a new night configuration
     * logs "nightModeChanged: true", stores the new uiMode, updates the appearance and dispatches
     * configurationEvent; uiMode is updated only on such a change.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        Logger.log("Host", "onConfigurationChanged")
        localeController.onConfigurationChanged(newConfig)
        val orientation = newConfig.orientation
        if (orientation != this.orientation) {
            this.orientation = orientation
            val iterator = listeners.iterator()
            while (iterator.hasNext()) {
                val listener = iterator.next()
                listener.onOrientationChanged(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            }
        }
        val isNight = (this.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        if (isNight != ConfigUtil.isNightMode(newConfig)) {
            Logger.log("Host", "nightModeChanged: " + !isNight)
            this.uiMode = newConfig.uiMode
            appearanceController.onNightModeChanged()

            configurationEvent.dispatch()
        }
    }

    fun removeListener(listener: OrientationListener) {
        listeners.remove(listener)
    }

    /**
     * Must be called on the main thread. The first call creates the task, routes its finish to
     * onLoad and starts it. If the task has already finished, the callback runs synchronously
     * before returning; otherwise it is added once to the finish signal.
     */
    fun load(callback: ReadyCallback?): HostLoadTask {
        ThreadUtil.assertMainThread()
        var task = hostLoadTask
        if (task == null) {
            task = HostLoadTask()
            hostLoadTask = task
            task.onFinishCallback = object : BaseTask.FinishCallback {
                override fun onFinish(event: TaskEvent) {
                    onLoad(event.task)
                }
            }
            task.start()
        }
        if (task.isFinished) {
            callback?.run()
            return task
        }
        if (callback != null) {
            task.onFinishSignal.addOnce(object : EventListener<Event?> {
                override fun onEvent(value: Event?) {
                    callback.run()
                }
            })
        }
        if (!task.isStarted) {
            task.start()
        }
        return task
    }

    /**
     * Runs the block once the host is loaded, loading it first when needed.
     */
    fun runWhenReady(runnable: MpRunnable) {
        load { runnable.run() }
    }

    /**
     * onFinish never runs inline: it is always posted through the thread controller, either right
     * away when the watcher has already finished or after its finish signal fires. The posted
     * check reads workWatcher, so onLoad must have run first.
     */
    fun whenWorkFinished(onFinish: () -> Unit) {
        AndroidApp.getInstance().getThreadController().post {
            Logger.info("myWorkWatcher.isFinished()=" + workWatcher.isFinished)
            if (workWatcher.isFinished) {
                AndroidApp.getInstance().getThreadController().post(onFinish)
                return@post
            }
            workWatcher.onFinishSignal.addOnce(object : EventListener<Event?> {
                override fun onEvent(value: Event?) {
                    Logger.info("myWorkWatcher.onFinishSignal()")
                    AndroidApp.getInstance().getThreadController().post(onFinish)
                }
            })
        }
    }

    /**
     * Must be paired with beginSession. Going from 1 to 0 dispatches sessionEvent, but an extra
     * call takes the count to -1 without dispatching, and hasActiveSessions then returns true.
     */
    fun endSession(androidApplicationClosingCausedByUser: Boolean) {
        if (androidApplicationClosingCausedByUser) {
            sessionStartTime = TimeUtil.getCurrentTime()
        }
        activeSessionCount--
        if (activeSessionCount == 0) {
            sessionEvent.dispatch(null)
        }
    }

    /**
     * Only the first concurrent session, going from 0 to 1, dispatches; nested sessions just
     * increment the count.
     */
    fun beginSession() {
        activeSessionCount++
        if (activeSessionCount == 1) {
            sessionEvent.dispatch(null)
        }
    }

    /**
     * Only clears the flag; resuming does nothing else here.
     */
    fun resume() {
        if (!isPaused) return
        isPaused = false
    }

    fun pause() {
        if (isPaused) return
        isPaused = true
    }

    fun addListener(listener: OrientationListener) {
        listeners.add(listener)
    }

    /**
     * isPortrait is true only when the new orientation is ORIENTATION_PORTRAIT, so landscape and
     * undefined orientations both give false.
     */
    interface OrientationListener {
        fun onOrientationChanged(isPortrait: Boolean)
    }

    /**
     * Delegates to the singleton, so it throws if the host has not been created yet.
     */
    class ReadinessGate internal constructor() : LoadGate() {
        override fun isReady(): Boolean {
            return getInstance().isLoaded()
        }

        override fun whenReady(onReady: ReadyCallback) {
            getInstance().load(onReady)
        }
    }

    /**
     * Picks the weather icon frame for a moment's weather.
     */
    fun getIconManager(): WeatherIconPicker = iconManager

    companion object {
        private var startTimeMillis: Long = 0
        private var instance: YoHost? = null

        /**
         * Throws IllegalStateException until init has created the host.
         */
        @JvmStatic
        fun getInstance(): YoHost {
            return checkNotNull(instance) { "ourInstance is null" }
        }

        /**
         * The constructor registers itself as the instance, so a second call builds a new host and
         * replaces the stored one.
         */
        fun init(application: YoWindowApplication) {
            YoHost(application)
        }

        fun isInitialized(): Boolean {
            return instance != null
        }
    }
}
