/*
 * Hosts the main app window in an Android fragment and routes the activity's lifecycle, intents,
 * activity results, permissions and back presses into it. onCreateView builds the controllers and
 * the MainWindow, registers result listeners by request code and starts the window's load task.
 * When the window fires onAppReady, afterAppReady finishes setup and replays what arrived too
 * early: an intent, an activity result and an alarm. Native windows and popups opened over the
 * scene are counted in childWindowCount through onBeforeNativeWindowOpen and the two close
 * methods, and that count decides whether a pause or resume also reaches the window. Scene work is
 * queued on win.threadController, while fields such as mainLocationInfo must be touched on the
 * main thread.
 */
package app.alarm

import alarms.AlarmInstance
import android.app.Activity
import android.app.AlertDialog
import android.app.UiModeManager
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.Toast
import androidutil.BundleUtil
import androidutil.EdgeToEdge
import androidutil.RsAndroidUtil
import androidutil.SpeechIntents
import androidutil.ToastUtil
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import anim.Animations
import assertion.Checks
import logging.DebugLog
import core.DeviceProfile
import system.InAppReviewController
import base.RsSystem
import camera.CameraIntents
import camera.CameraUris
import time.TimeUtil
import d8.CountdownTimer as Timer
import com.android.deskclock.YoAlarmInitReceiver
import consent.AndroidConsentController
import contenturi.ContentUriInfo
import contenturi.ContentUriParser
import app.util.Logger
import core.MpRunnable
import app.util.Platform
import core.RunMode
import device.DeviceInfo
import dialog.FiveStarDialogController
import dialog.ResourceErrorDialog
import dialog.UnlimitedVsFreeDialog
import editor.LandscapeEditorIntents
import eraser.EraserScreen as EditorScreen
import guide.AndroidGuideController
import guide.NewLandscapesGuide
import help.HelpController
import hints.HintController
import i18n.Localizer as Lang
import kotlin.random.Random
import loading.LoadTask
import locationperm.LocationPermissions
import he.LandscapeWizardBase.PhotoSource
import migration.LandscapeMigrationTask
import hostoptions.NotificationOptions
import ongoing.OngoingNotification
import organizer.OrganizerFragment
import permissions.PermissionCallback
import saf.SafSupport
import permissionui.PermissionUiController
import photo.PhotoPickerIntents
import radar.RadarArgs
import registry.FragmentRegistry
import render.FpsViewController
import telemetry.AnalyticsManager as Analytics
import report.ErrorReporter
import rs.lib.mp.RsError
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.file.FileCache
import rs.lib.mp.file.MediaFiles
import rs.lib.mp.task.Task
import rs.lib.mp.task.ThreadTask
import rs.lib.mp.task.WaitTask
import sale.SalePromo
import searchresult.LocationSearchResult
import signal.Notifier
import splash.SplashFade
import ui.ActivityResultController
import ui.BackPressFragment
import ui.StorageFolderController
import ui.StorageReason
import uri.UriAccess
import viewmodel.PermissionDialogState
import viewmodel.ToastState
import viewmodel.WindowTransitionState
import weatherreport.ReportWeatherDialog
import yo.activity.MainActivity
import yo.activity.YoActivityInputException
import yo.app.R
import ads.AdsProvider
import ads.adapter.AdMobProvider
import yo.app.view.ads.AndroidBannerController
import yo.app.view.ads.ExitAdController
import yo.app.view.ads.PopupAdController
import yo.app.view.ads.PostSplashInterstitialTask
import yo.lib.mp.model.YoAdvertising
import yo.host.BackgroundLocationGuide
import yo.host.YoHost
import yo.host.service.OngoingNotificationService
import yo.host.ui.alarm.AlarmListActivity
import yo.host.ui.landscape.LandscapeOrganizerFragment
import yo.host.ui.options.SettingsActivity
import yo.host.ui.options.WeatherSettingsActivity
import yo.host.worker.RuConfigDownloadWorker
import yo.lib.mp.model.Edition
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoModelHelper
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.location.LocationDelta
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings
import yo.lib.mp.model.options.UiOptions
import yo.lib.mp.model.options.UserWeatherOptions
import yo.lib.mp.model.server.YoServer
import yo.tv.TvFragment
import rs.lib.mp.thread.Threads
import yo.tv.TvSearchActivity
import mainwindow.MessageController
import mainwindow.NotificationSettingsController
import mainwindow.OverlayController
import c8.AppInfo
import yo.lib.mp.model.storage.YoStorage
import yo.lib.mp.model.weather.UserWeather
import yo.lib.mp.model.weather.WeatherManager
import yo.location.ui.mp.properties.LocationPropertiesActivity
import yo.location.ui.mp.search.LocationSearchFragment
import yo.radar.RadarActivity
import yo.ui.view.ProgressView
import yo.weather.ui.mp.CurrentWeatherSettingsActivity

class MainFragment : AlarmFragment(), TvFragment {

    /**
     * The window that owns the scene, model and thread controller. It stays uninitialized when
     * onCreateView returns early on a launch or resource error, which is why the lifecycle methods
     * test ::win.isInitialized before using it.
     */
    lateinit var win: MainWindow

    /**
     * Checked in onResume, which clears it and then calls shareController.share().
     */
    private var pendingShare = false
    /**
     * Set in onCreate when a restored location search fragment had to be hidden;
     * onStartAfterAppReady re-attaches its listeners, shows it and clears the flag.
     */
    private var pendingLocationSearch = false
    /**
     * Built in onCreateView with 5000 ms and 1; each tick calls updateSystemUi. touchListener
     * restarts it on every touch, so the system UI is re-applied only after touches stop for the
     * timer's delay.
     */
    private lateinit var hideSystemUiTimer: Timer
    private var loadTask: LoadTask? = null
    /**
     * Backing field for mainLocationInfo; null until afterAppReady copies the model's main
     * location info into it.
     */
    private var currentMainLocationInfo: LocationInfo? = null
    /**
     * Keeps openReportWeatherDialog from opening a second dialog; onReportWeatherDialogDismiss
     * clears it.
     */
    private var reportDialogOpen = false
    private lateinit var progressView: ProgressView
    /**
     * An alarm that started before the app was ready. afterAppReady or startAlarm hands it to
     * alarmController and clears it, and onStop drops it.
     */
    private var pendingAlarm: AlarmInstance? = null
    private var backgroundLocationGuide: BackgroundLocationGuide? = null
    private var inAppReviewController: InAppReviewController? = null
    /**
     * Set by openSkyEditor and invoked when request 25 comes back through handleActivityResult;
     * because it is lateinit, invoking it before any openSkyEditor call throws.
     */
    private lateinit var editLandscapeSkyCallback: () -> Unit

    lateinit var landscapeOrganizerController: LandscapeOrganizerController
        private set
    lateinit var landscapeCardController: LandscapeCardController
        private set
    lateinit var activityResultController: ActivityResultController
        private set
    private var ongoingNotificationController: OngoingNotificationController? = null
    lateinit var overflowMenuController: OverflowMenuController
        private set
    lateinit var shareController: ShareController
        private set
    lateinit var fiveStarDialogController: FiveStarDialogController
        private set
    private lateinit var fpsViewController: FpsViewController
    private var storeController: StoreController? = null
    private var alarmController: AlarmController? = null
    private lateinit var statisticsController: StatisticsController
    private lateinit var helpController: HelpController
    private var hintController: HintController? = null
    lateinit var backStackController: BackStackController
        private set
    lateinit var exitAdController: ExitAdController
        private set
    private var bannerController: AndroidBannerController? = null
    private var popupAdController: PopupAdController? = null
    private var subscriptionController: SubscriptionDialogController? = null
    var updateController: AppUpdateController? = null
        private set
    lateinit var permissionUiController: PermissionUiController
        private set
    /**
     * Output URI of the capture started by takePicture. onSaveInstanceState keeps it so the
     * request 26 result can still find it in a recreated fragment; photoPickerListener clears it
     * once the wizard starts.
     */
    private var lastTakePictureUri: String? = null
    lateinit var testController: TestController
        private set
    /**
     * The WaitTask started from onViewCreated. It is non-null only while waiting, so
     * startValidateOngoingNotificationTask never starts a second one.
     */
    private var validateTask: Task? = null

    /**
     * Test switches read from the launching intent's boolean extras in onCreateView; runTests acts
     * on them, and afterAppReady calls runTests only in debug runs.
     */
    private var testingWidgets = false
    private var testingSubscriptions = false
    private var testingSale = false
    private var testingLandscapeCard = false
    private var testingWeatherSettings = false
    private var testingWithTestController = false
    private var testingOpenComment = false
    private var testingAlarm = false
    private var testingRadar = false
    private var testingLocationSearch = false
    private var testingLandscapeOrganizer = false
    private var testingLandscapeOrganizerScroll = false
    private var testingEditLandscape = false

    private lateinit var mainContentLayout: RelativeLayout
    /**
     * Arguments parsed in onNewIntent and waiting for onAppResumed, which applies them and clears
     * the field.
     */
    private var pendingLandscapeArgs: IntentArguments? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var savedState: Bundle? = null
    /**
     * True when onCreate received no saved state. Only then does onCreateView pass the launch
     * intent to handleIntent, so a recreated fragment does not handle the same intent again.
     */
    private var isFirstCreate = false
    private var isStarted = false
    private var hasWindowFocus = false
    var isAppReady = false
        private set
    /**
     * Set by addModelListeners; onDestroyView removes the location and back-button listeners only
     * when it is true.
     */
    private var isListeningModel = false
    /**
     * True between onPostResume and the next onPause; a settings result that arrives while it is
     * false waits in pendingRequestCode.
     */
    private var isPostResumed = false
    /**
     * Last insets given to the listener installed in onCreateView; applyWindowInsets returns
     * without doing anything until they arrive.
     */
    private var windowInsets: WindowInsetsCompat? = null
    /**
     * Holds one activity result that arrived before the app was ready; a second early result
     * overwrites the first.
     */
    private var pendingActivityResult: PendingActivityResult? = null
    /**
     * The latest intent received before the app was ready; afterAppReady handles it once and
     * clears it.
     */
    private var pendingIntent: Intent? = null
    /**
     * Set by onAfterNativeActivityClosed so that the following onResume lowers childWindowCount,
     * after it has decided whether to resume the window.
     */
    private var isChildWindowClosing = false
    /**
     * Native windows or popups open over the scene. onBeforeNativeWindowOpen adds one;
     * onAfterNativePopupClosed subtracts one at once, while an activity close subtracts in the
     * next onResume. While it is non-zero, onPause and afterAppReady skip onApplicationPause and
     * onResume skips win.resume().
     */
    private var childWindowCount = 0
    /**
     * Counts the onCreateView passes that get past the error dialogs; it only feeds a warning log.
     */
    private var createCount = 0
    /**
     * Orientation seen last, so onConfigurationChanged reacts only when the orientation really
     * changes.
     */
    private var lastOrientation = 0
    /**
     * Wall-clock millis of the last touch on the GL view, taken even before the app is ready.
     */
    var lastInteractionTime: Long = 0L
        private set
    /**
     * Fired after a rotation, once the view has taken its new width, so listeners can redo
     * layout-dependent work.
     */
    val commandQueue = Notifier()
    /**
     * A settings result code waiting for onPostResume; -1 means none is waiting.
     */
    private var pendingRequestCode = -1

    /**
     * The main location shown by the window. Both accessors check that they run on the main
     * thread, and a read before afterAppReady assigns it throws through checkNotNull.
     */
    var mainLocationInfo: LocationInfo
        get() {
            Platform.mainThread.checkThread()
            return checkNotNull(currentMainLocationInfo)
        }
        set(value) {
            Platform.mainThread.checkThread()
            currentMainLocationInfo = value
        }

    /**
     * Subscribed to the host's alarm monitor between onStart and onStop.
     */
    private val alarmStartedListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val alarm = value as AlarmInstance
            DebugLog.logFormat("MainFragment", "onAlarmStarted id=%d, appReady=%b", alarm.id, isAppReady)
            // The activity is asked to show over the lock screen before anything else, even when
            // the alarm itself has to wait for the app to be ready.
            val activity = requireActivity()
            if (activity is MainActivity) {
                if (!activity.isShownOverLockScreen()) {
                    activity.showOverLockScreen()
                }
            }
            // Once the app is ready the alarm goes straight to the controller; before that it
            // waits in pendingAlarm for afterAppReady.
            if (isAppReady) {
                alarmController?.handleAlarmInstance(alarm)
                return
            }
            // A pending alarm-triggered intent will reach alarmController through
            // afterAppReadyHandleIntent, so this instance is not stored as well.
            val i = pendingIntent
            if (i != null && "com.trigg.alarmclock.ACTION_ALARM_TRIGGERED" == i.action) {
                return
            }
            Logger.log("MainFragment", "onAlarmStarted: setting as pending")
            pendingAlarm = alarm
        }
    }

    /**
     * Subscribed to win.onSplashHide in onCreateView and removed in onDestroyView.
     */
    private val splashListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            fadeOutSplash()
        }
    }

    /**
     * Runs afterAppReady, then queues addModelListeners on the window's thread controller, so the
     * model listeners are attached from that queue after afterAppReady has finished.
     */
    private val afterAppReadyListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            afterAppReady()
            win.threadController.queue(object : MpRunnable {
                override fun run() {
                    addModelListeners()
                }
            })
        }
    }

    // The weather panel takes the first back button press in web view mode
    private val consumedEventListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val e = value as Event
            val widget = win.scene.screen.weatherPanel
            // Acts only in TV mode: while the weather panel is collapsed, a back press expands it
            // and marks the event consumed, so the press goes no further.
            if (RunMode.isTvMode && !widget.isExpanded()) {
                widget.expand()
                e.consumed = true
            }
        }
    }

    /**
     * Handles request 22, which runTests starts through LandscapeOrganizerFragment.openForResult.
     * args[0] is the after flag of handleActivityResult: true for a result delivered in
     * onActivityResult, false for one replayed from afterAppReady.
     */
    private val valdeRoResultListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val e = value as ActivityResultController.Result
            val isAfterNativeWindow = e.args[0] as Boolean
            Logger.info("onValdeRoResult, isAfterNativeWindow=$isAfterNativeWindow")
            // Only a result delivered straight from the returning activity ends the native-window
            // pause; a replayed one does not.
            if (isAfterNativeWindow) {
                onAfterNativeActivityClosed()
            }
            onValdeRoResult(e.resultCode, e.intent)
        }
    }

    /**
     * Handles request 23, the billing flow launched by openSubscriptionActivity; its only job is
     * to end the native-window pause.
     */
    private val windowResultListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            value as ActivityResultController.Result
            onAfterNativeActivityClosed()
        }
    }

    /**
     * Forwards the activity's event signal to the window; added in onCreateView and removed in
     * onDestroyView.
     */
    private val activitySignalListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            win.onActivityEvent()
        }
    }

    private val touchListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            // The timer is restarted only once the app is ready, because afterAppReady is what
            // first starts it.
            if (isAppReady) {
                hideSystemUiTimer.stop()
                hideSystemUiTimer.start()
            }
            lastInteractionTime = System.currentTimeMillis()
        }
    }

    /**
     * Installed on the GL view for one device family only; returning false leaves every key to the
     * default handling.
     */
    private val keyListener = View.OnKeyListener { _, _, _ -> false }

    private val optionsChangeListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            onOptionsChange()
        }
    }

    /**
     * Handles request 19 from openOptionsActivity. The result code is processed now or parked
     * until onPostResume, and only a directly delivered result ends the native-window pause.
     */
    private val settingsResultListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val e = value as ActivityResultController.Result
            val isAfterNativeWindow = e.args[0] as Boolean
            onSettingsActivityResult(e.resultCode)
            Logger.info("onSettingsActivityResult, isAfterNativeWindow=$isAfterNativeWindow")
            if (isAfterNativeWindow) {
                onAfterNativeActivityClosed()
            }
        }
    }

    private val hideUiTimerListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            updateSystemUi()
        }
    }

    /**
     * Handles request 20 (the location settings screen opened for window id 12), registered in
     * addSearchFragmentListeners; it tells an open search fragment's controller that settings
     * returned.
     */
    private val searchResultListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val searchFragment = findLocationSearchFragment()
            if (searchFragment != null) {
                val searchController = searchFragment.controller
                searchController?.onLocationSettingsResult()
            }
        }
    }

    private val searchSelectListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            onLocationSearchResult(value as LocationSearchResult)
        }
    }

    /**
     * Requests the location permissions through permissionUiController and passes the grant
     * results back to the dialog state that asked for them.
     */
    private val permissionDialogListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val e = value as PermissionDialogState
            askPermissions(LocationPermissions.getPermissions(), object : PermissionCallback {
                override fun onResult(grantResults: IntArray) {
                    e.onPermissionsResult(grantResults)
                }
            })
        }
    }

    /**
     * Turns the event's params map into a Bundle, or null when there are none, and opens the
     * native window whose id the event names.
     */
    private val windowTransitionListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val e = value as WindowTransitionState
            val home = e.params
            val activityOptions = if (home != null) BundleUtil.toBundle(home.toMap()) else null
            openActivity(activityOptions, e.windowId)
        }
    }

    /**
     * Handles request 21 from LocationPropertiesActivity. A result carrying extras makes the
     * location manager invalidate and re-apply, and a visible search fragment is then updated with
     * the location read from those extras.
     */
    private val locationPropertiesListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val e = value as ActivityResultController.Result
            val isAfterNativeWindow = e.args[0] as Boolean
            Logger.info("onLocationPropertiesResult, isAfterNativeWindow=$isAfterNativeWindow")
            if (isAfterNativeWindow) {
                onAfterNativeActivityClosed()
            }
            val data = e.intent
            val bundle = data?.extras
            if (data != null && bundle != null) {
                val locationManager = YoHost.getInstance().model.locationManager
                locationManager.invalidate()
                locationManager.apply()
                val searchFragment = findLocationSearchFragment()
                if (searchFragment != null && searchFragment.isVisible) {
                    searchFragment.controller.updateLocation(LocationSearchFragment.readLocationArgs(bundle))
                }
            }
        }
    }

    /**
     * Drops the reference once the guide finishes, so a later showBackgroundLocationGuide has
     * nothing to dispose.
     */
    private val guideClosedListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            backgroundLocationGuide = null
        }
    }

    /**
     * With guide 437, drives the progress overlay around FileCache's clean task; both are wired
     * only in debug runs.
     */
    private val startListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            showProgress()
        }
    }

    private val finishListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            hideProgress()
        }
    }

    private val locationDeltaListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val delta = (value as DeltaEvent).delta as LocationDelta
            // Only deltas that touch everything or the location info matter. The update is posted
            // to the main thread because the mainLocationInfo setter checks for it, and is skipped
            // once the fragment is disposed.
            if (delta.all || delta.info) {
                Platform.mainThread.post {
                    if (!isDisposed()) {
                        mainLocationInfo = checkNotNull(win.model.location.mainInfo)
                    }
                }
            }
        }
    }

    /**
     * Runs when the 5000 ms wait ends. Clearing validateTask first makes the check run once. It
     * reports an error only when the ongoing notification is enabled in options and whether it is
     * shown differs from whether the system allows notifications. Example: option on,
     * notifications allowed, not shown, so a report is sent; option off, so never.
     */
    private val validateListener: (Event?) -> Unit = lambda@{
        val task = validateTask ?: return@lambda
        validateTask = null
        task.cancel()
        if (!YoModel.options.isLoaded()) {
            return@lambda
        }
        val isChannelEnabled = RsAndroidUtil.isNotificationChannelEnabled(requireContext(), "prima")
        val isNotificationAllowed = RsAndroidUtil.areNotificationsEnabled(requireContext())
        if (OngoingNotificationService.isDebug) {
            DebugLog.log("MainFragment.onValidateOngoingNotification(): enabled=" + NotificationOptions.isOngoingEnabled() + ", shown=" + OngoingNotification.isShown + ", channel=" + isChannelEnabled + ", notif=" + isNotificationAllowed)
        }
        if (NotificationOptions.isOngoingEnabled() && isNotificationAllowed != OngoingNotification.isShown) {
            ErrorReporter.setParam("notificationOptions", NotificationOptions.isOngoingEnabled())
            ErrorReporter.setParam("channelEnabled", isChannelEnabled)
            ErrorReporter.setParam("allNotificationsEnabled", isNotificationAllowed)
            ErrorReporter.report(IllegalStateException("Notification options does NOT meet the actual notification state"))
        }
    }

    /**
     * Handles request 26 from takePicture. A missing or failed result opens the landscape
     * organizer; a good one starts the landscape wizard on the saved output URI, with a callback
     * that opens the organizer, and clears the URI.
     */
    private val photoPickerListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val result = value as ActivityResultController.Result?
            if (result == null || !result.isOk) {
                win.openLandscapeOrganizer()
                return
            }
            val stringUrl = lastTakePictureUri ?: return
            Logger.log("MelvaDex.Wizard", "picked photo $stringUrl")
            lastTakePictureUri = null
            win.editLandscapeController.startWizard(PhotoSource.Uri(stringUrl)) {
                win.openLandscapeOrganizer()
            }
        }
    }

    /**
     * Handles request 24 from openPhotoPicker. Only a result carrying an intent with a data URI
     * starts the wizard; any missing piece falls through to opening the organizer.
     */
    private val landscapeUriListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val result = value as ActivityResultController.Result?
            if (result != null) {
                val resultIntent = result.intent
                if (resultIntent != null) {
                    val selectedImage = resultIntent.data
                    if (selectedImage != null) {
                        Logger.log("MelvaDex.Wizard", "picked photo $selectedImage")
                        val controller = win.editLandscapeController
                        val stringUrl: String = selectedImage.toString()
                        controller.startWizard(PhotoSource.Uri(stringUrl)) {
                            win.openLandscapeOrganizer()
                        }
                        return
                    }
                }
            }
            win.openLandscapeOrganizer()
        }
    }

    /**
     * Plays SplashFade on the splash view; when it finishes the view is hidden and its alpha set
     * back to 1.
     */
    private fun fadeOutSplash() {
        val splashView = requireView().findViewById<View>(R.id.splash_view)
        val tween = SplashFade(splashView!!)
        tween.onFinish.once(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                splashView.alpha = 1f
                splashView.visibility = View.GONE
            }
        })
        tween.start()
    }

    /**
     * The location manager is refreshed only when the screen returned an intent; the system UI is
     * re-applied in every case.
     */
    private fun onCurrentWeatherSettingsResult(e: ActivityResultController.Result) {
        if (e.intent != null) {
            val locationManager = YoHost.getInstance().model.locationManager
            locationManager.invalidate()
            locationManager.apply()
        }
        updateSystemUi()
    }

    /**
     * Starts a one-shot 5000 ms WaitTask whose finish runs validateListener. A call while a wait
     * is already running does nothing.
     */
    private fun startValidateOngoingNotificationTask() {
        if (validateTask != null) {
            return
        }
        if (OngoingNotificationService.isDebug) {
            DebugLog.log("MainFragment.startValidateOngoingNotificationTask()")
        }
        val task: Task = WaitTask(5000L)
        task.onFinishSignal.addCallback(validateListener)
        validateTask = task
        task.start()
    }

    /**
     * Builds the text shown after a weather report. A missing provider weather is reported, but
     * the toast still shows and takes the "Fixed!" branch.
     */
    private fun showWeatherReportedToast() {
        val weather = win.model.momentModel.weatherController.providerWeather
        if (weather == null) {
            ErrorReporter.setParam("location.isHome", win.model.momentModel.location.isHome())
            ErrorReporter.report(IllegalStateException("provierWeather is null"))
        }
        val id = checkNotNull(WeatherManager.userWeather.weatherId)
        val weatherText = UserWeather.getDescriptionForId(id)
        val s = if (weather != null && UserWeather.isIdMatchingWeather(id, weather)) {
            "$weatherText. " + Lang.get("Confirmed!")
        } else {
            "$weatherText. " + Lang.get("Fixed!")
        }
        val reportCount = UserWeatherOptions.reportCount
        var e = Lang.get("Thank you!")
        // With a report count of 0 the text is always the plain thanks. Otherwise, half the time
        // it is the thanks, a quarter of the time the request to send weather more often, and a
        // quarter of the time the weather text with "Confirmed!" or "Fixed!".
        if (reportCount != 0L && Random.nextDouble() < 0.5) {
            e = if (Random.nextDouble() < 0.5) Lang.get("Send weather more often") else s
        }

        // The toast is added to the screen on the window's thread and skipped if the fragment was
        // disposed in the meantime.
        win.threadController.post {
            if (isDisposed()) return@post
            val y = win.scene.screen
            y.setReportText(e)
            val c = y.reportToast
            y.addChild(c)
            c.start()
        }
    }

    private fun onAppReadyExtras() {}

    /**
     * Clears the open flag; only a dialog that actually sent weather leads to the thank-you toast.
     */
    private fun onReportWeatherDialogDismiss(e: ReportWeatherDialog) {
        if (isDisposed()) return
        reportDialogOpen = false
        if (e.isWeatherSent) {
            showWeatherReportedToast()
        }
    }

    /**
     * Wires a search fragment into this one. Its own listeners go on the fragment, and the request
     * 20 listener goes on activityResultController. A fresh instance needs this call before it is
     * shown, as showLocationSearch and onStartAfterAppReady do.
     */
    private fun addSearchFragmentListeners(d: LocationSearchFragment) {
        d.onRestart.add(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                hideLocationSearch(false)
                // On restart the fragment is removed and, on the next main-loop pass, a new one is
                // shown in the same home-search mode, but only if this fragment is still started.
                mainHandler.post {
                    if (isStarted) {
                        showLocationSearch(d.controller.isInitialHomeSearch())
                    }
                }
            }
        })
        d.controller.onHideRequest.add(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                hideLocationSearch(value as Boolean)
            }
        })
        d.controller.onResult.add(searchSelectListener)
        d.controller.onOpenWindow.add(windowTransitionListener)
        d.controller.onPermissionRequest.add(permissionDialogListener)
        d.controller.onOpen.add(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                onSearchOpened()
            }
        })
        d.controller.onClose.add(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                onSearchClosed()
            }
        })
        d.controller.onToast.add(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                val e = value as ToastState
                Toast.makeText(activity, e.text, ToastUtil.toDuration(e.duration)).show()
            }
        })
        activityResultController.addListener(20, searchResultListener)
    }

    /**
     * In free builds a billing controller must exist, and outside the RUSTORE store the
     * subscription controller's service is switched off. After that, any intent arguments from
     * onNewIntent are applied.
     */
    private fun onAppResumed() {
        if (YoModel.isFree) {
            checkNotNull(YoModel.billingController) { "BillingController is null" }
            if (YoModel.store != Store.RUSTORE) {
                checkNotNull(subscriptionController).setServiceEnabled(false)
            }
        }
        if (pendingLandscapeArgs != null) {
            applyIntentArguments()
        }
    }

    private fun cancelValidateOngoingNotificationTask() {
        // Removes the finish callbacks before cancelling, so validateListener cannot run once the
        // view is gone.
        val task = this.validateTask
        if (task != null) {
            if (OngoingNotificationService.isDebug) {
                DebugLog.log("MainFragment.cancelValidateOngoingNotificationTask()")
            }
            task.onFinishSignal.removeAll()
            task.cancel()
            validateTask = null
        }
    }

    private fun onSearchClosed() {
        if (debugLogging) {
            DebugLog.log("MainFragment.onSearchClosed()")
        }
        // Pairs with onSearchOpened: closing the search ends the native-popup pause opened there.
        onAfterNativePopupClosed()
    }

    private fun countActivitySession() {
        // A break of more than 10 minutes starts a new activity session
        val timestamp = TimeUtil.now()
        val breakTime = GeneralSettings.activityStopTimestamp
        // Example: a stop at T and a start at T plus 700000 ms gives a break over 600000, so the
        // count goes up by one. A stop timestamp of 0, meaning no stop was ever recorded, always
        // counts. onStop writes that timestamp.
        if (breakTime == 0L || timestamp - breakTime > 600000L) {
            val count = GeneralSettings.activitySessionCount + 1L
            Logger.info("New activity session, count=$count")
            GeneralSettings.activitySessionCount = count
        }
    }

    private fun onSearchOpened() {
        if (debugLogging) {
            DebugLog.log("MainFragment.onSearchOpened()")
        }
        onBeforeNativeWindowOpen()
    }

    /**
     * Example: ".../landscape/123/landscape.yla" is cut one character before the match, dropping
     * the slash, which leaves ".../landscape/123". Its last segment "123" parses as a number, so
     * the cut URL is returned. A segment such as "meadow" does not parse and gets the fixed prefix
     * instead. A URL without a last path segment gives null.
     */
    private fun landscapeUrlToId(url: String): String? {
        var s = url
        val d = s.indexOf("landscape.yla")
        if (d != -1) {
            // cut /landscape.yla
            s = s.substring(0, d - 1)
        }
        val segment = Uri.parse(s).lastPathSegment ?: return null
        // community landscapes have their URL as ID, built-in ones "com.yowindow.[NAME]"
        return try {
            segment.toInt()
            s
        } catch (e: NumberFormatException) {
            "com.yowindow.$segment"
        }
    }

    private fun onSettingsActivityResult(resultCode: Int) {
        // A result that arrives before onPostResume waits in pendingRequestCode; only the latest
        // one is kept.
        if (!isPostResumed) {
            pendingRequestCode = resultCode
            return
        }
        processSettingsResult(resultCode)
    }

    /**
     * Wraps the window's landscape load task in a ThreadTask that runs on the window's thread
     * controller.
     */
    private fun createLandscapeLoadTask(uri: Uri): Task {
        return ThreadTask(win.threadController) { win.createLandscapeLoadTask(uri.toString()) }
    }

    /**
     * Acts only on an OK result with an intent. It records that a photo landscape was made, and
     * when the "param_landscape_updated" extra is true it requires the data URL, closes the
     * organizer, selects that landscape for the location and suggests SAF storage if the landscape
     * storage is not yet set up.
     */
    private fun onValdeRoResult(resultCode: Int, resultIntent: Intent?) {
        if (resultIntent == null) {
            return
        }
        if (resultCode != Activity.RESULT_OK) return

        GeneralOptions.wasPhotoLandscapeMade = true
        Analytics.setUserProperty("photo_landscape_made", "true")
        val url = resultIntent.dataString
        val needLoadLandscape = resultIntent.getBooleanExtra("param_landscape_updated", false)
        if (needLoadLandscape) {
            checkNotNull(url)
            landscapeOrganizerController.removeOrganizer()
            win.selectLandscape(url, "location")
            if (SafSupport.isAvailable() && !YoStorage.landscapeStorage.isInitialized) {
                win.suggestSafStorage()
            }
        }
    }

    /**
     * Reached from onStart once the app is ready, or from afterAppReady when the fragment is
     * already started, so it runs once per start.
     */
    private fun onStartAfterAppReady() {
        Logger.info("MainFragment.onStartAfterAppReady()")
        storeController?.onStart()
        bannerController?.isWindowStopped = false
        showAppOpenAd()
        popupAdController?.requestShow()
        // A search fragment hidden in onCreate is shown again only here, after
        // addSearchFragmentListeners has tied it to this instance.
        landscapeOrganizerController.restoreIfPending()
        if (pendingLocationSearch) {
            val f = findLocationSearchFragment()
            if (f != null) {
                addSearchFragmentListeners(f)
                childFragmentManager.beginTransaction()
                    .show(f)
                    .commit()
            }
            pendingLocationSearch = false
        }
    }

    private fun flushHttpCache() {
        try {
            // HttpResponseCache is reached by reflection; getInstalled is static, hence the null
            // receiver. Any failure, including a missing class, is reported instead of thrown.
            val cache = Class.forName("android.net.http.HttpResponseCache").getMethod("getInstalled").invoke(null)
            if (cache != null) {
                Class.forName("android.net.http.HttpResponseCache").getMethod("flush").invoke(cache)
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    /**
     * The counterpart of onStartAfterAppReady, called from onStop once the app is ready.
     */
    private fun onStopAfterAppReady() {
        storeController?.onStop()
        bannerController?.isWindowStopped = true
    }

    /**
     * Ads show in the free edition on a free licence: no trial and no ad removal bought.
     */
    private fun areAdsShown() = YoModel.ad.areAdsShown

    /**
     * The main screen's ads: the banner, the native splash between uses and the interstitial
     * after the splash.
     */
    private fun startAds() {
        if (!areAdsShown()) return
        val banner = AndroidBannerController(YoAdvertising.ADMOB_BANNER_ID, requireContext(), requireView())
        banner.fragment = this
        banner.adProviderQueue = YoModel.ad.composeAdProviderQueue()
        banner.start()
        bannerController = banner
        val popup = PopupAdController(win)
        popup.start()
        popupAdController = popup
        // The post-splash interstitial also needs the remote config switch, the user's skip option
        // off and ad-request consent. It is shown only after a successful load while the fragment
        // is not disposed.
        if (YoModel.remoteConfig.toShowPostSplashInterstitial() && !GeneralOptions.toSkipPostSplashInterstitial &&
            YoModel.ad.canRequestAds
        ) {
            val task = PostSplashInterstitialTask(win)
            task.onFinishSignal.addOnce {
                if (task.isSuccess && !isDisposed()) task.showAd(null)
            }
            task.start()
        }
    }

    /**
     * The app open ad shows when the app comes to the front: the one loaded before, or the one
     * loaded now.
     */
    private fun showAppOpenAd() {
        if (!areAdsShown() || !YoModel.ad.canRequestAds || AdsProvider.getAdvertising() !is AdMobProvider) return
        val owner = YoHost.getInstance().appOpenAdOwner
        // An ad that is already loaded shows at once; a load already running is left alone;
        // otherwise a load starts, and its ad shows on success only while the fragment is started
        // and not disposed.
        if (owner.ad.isReady()) {
            owner.showAd(requireActivity()) {}
            return
        }
        if (owner.loadTask != null) return
        owner.load()
        val task = checkNotNull(owner.loadTask)
        task.onFinishSignal.addOnce {
            if (task.isSuccess && isStarted && !isDisposed()) owner.showAd(requireActivity()) {}
        }
    }

    /**
     * Refreshes the location manager when an intent came back. Result code 1 opens the weather
     * report dialog, any other returns the window to the main view, and the system UI is
     * re-applied either way.
     */
    private fun onWeatherSettingsResult(e: ActivityResultController.Result) {
        if (e.intent != null) {
            val locationManager = YoHost.getInstance().model.locationManager
            locationManager.invalidate()
            locationManager.apply()
        }
        if (e.resultCode == 1) {
            openReportWeatherDialog()
        } else {
            win.returnToMain()
        }
        updateSystemUi()
    }

    private fun openActivity(bundle: Bundle?, windowId: Int) {
        if (debugLogging) {
            Logger.info("openActivity()")
        }
        // Counts the native window before the switch, so every window id, even one that opens
        // nothing, adds to childWindowCount.
        onBeforeNativeWindowOpen()
        when (windowId) {
            // Id 9 needs a params bundle; the result comes back as request 21 through
            // locationPropertiesListener.
            9 -> {
                val intent = Intent(requireActivity(), LocationPropertiesActivity::class.java)
                intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.putExtras(checkNotNull(bundle))
                activityResultController.startActivityForResult(21, this, intent)
            }

            12 -> {
                val intent = RsAndroidUtil.createLocationSettingsIntent(requireActivity())
                activityResultController.startActivityForResult(20, this, intent)
            }

            // Id 13 runs speech recognition with a one-shot result listener. Only with a visible
            // search fragment is the native pause ended and the first recognised string put into
            // the query; a failed result then stops there.
            13 -> {
                val intent = SpeechIntents.createRecognizeIntent()
                activityResultController.onResult.once(object : EventListener<Any?> {
                    override fun onEvent(value: Any?) {
                        val e = value as ActivityResultController.Result
                        val fragment = findLocationSearchFragment()
                        val isVisible = fragment?.isVisible
                        Logger.info("After speech recognize, fragment=$fragment, fragment.isVisible=$isVisible")
                        if (fragment != null && fragment.isVisible) {
                            onAfterNativeActivityClosed()
                            if (!e.isOk) {
                                return
                            }
                            val data = checkNotNull(e.intent)
                            val results = data.getStringArrayListExtra("android.speech.extra.RESULTS")
                            if (results != null && !results.isEmpty()) {
                                fragment.controller.setQuery(results[0])
                            }
                        }
                    }
                })
                activityResultController.startActivity(this, intent)
            }
        }
    }

    private fun showLaunchErrorDialog(e: Exception) {
        // The message is the exception's text plus a fixed note, and the button finishes the
        // activity, since the app cannot start.
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(
            """
            ${e.message}
            Probably your Android software was modified
            """.trimIndent()
        )
        builder.setTitle("YoWindow cannot be launched")
        builder.setPositiveButton("OK") { _, _ -> requireActivity().finish() }
        builder.create().show()
    }

    private fun findLocationSearchFragment(): LocationSearchFragment? {
        // The search fragment lives in the child fragment manager under
        // R.id.location_search_fragment; null when none is attached.
        return childFragmentManager.findFragmentById(R.id.location_search_fragment) as LocationSearchFragment?
    }

    private fun openSubscriptionActivity(returnTo: Int) {
        // Ignored with a warning until the app is ready; otherwise counts a native window and
        // launches billing, whose result returns as request 23.
        if (!isAppReady) {
            DebugLog.warn("openSubscriptionActivity() was not called")
            return
        }
        onBeforeNativeWindowOpen()
        checkNotNull(subscriptionController).launchBillingFlow(returnTo, 23)
    }

    /**
     * Tries three intents in turn: the change-live-wallpaper action aimed at this package's
     * wallpaper component, then the general live wallpaper chooser, then a vendor-specific action
     * started without result tracking. The first two re-run onOptionsChange on their result. Only
     * when all three throw ActivityNotFoundException does an error dialog appear.
     */
    private fun openLiveWallpaperChooser() {
        val context = requireActivity()
        try {
            val componentName = ComponentName(context.packageName, "yo.wallpaper.Wallpaper")
            val intent = Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER")
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName)
            activityResultController.onResult.once(object : EventListener<Any?> {
                override fun onEvent(value: Any?) {
                    onOptionsChange()
                }
            })
            activityResultController.startActivity(this, intent)
        } catch (ignored: ActivityNotFoundException) {
            try {
                val intent = Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER)
                activityResultController.onResult.once(object : EventListener<Any?> {
                    override fun onEvent(value: Any?) {
                        onOptionsChange()
                    }
                })
                activityResultController.startActivity(this, intent)
            } catch (ignored2: ActivityNotFoundException) {
                try {
                    val intent = Intent()
                    intent.action = "com.bn.nook.CHANGE_WALLPAPER"
                    startActivity(intent)
                } catch (ignored4: ActivityNotFoundException) {
                    val builder = AlertDialog.Builder(context)
                    builder.setMessage("Live wallpaper error")
                    builder.setTitle(":(")
                    builder.create().show()
                }
            }
        }
    }

    /**
     * Runs from the queue set up by afterAppReadyListener. isListeningModel tells onDestroyView
     * that these listeners must be removed.
     */
    private fun addModelListeners() {
        isListeningModel = true
        win.model.location.onChange.add(locationDeltaListener)
        win.scene.screen.topBar.backButton.onPress.add(consumedEventListener)
    }

    /**
     * Takes the settings activity's result code, although the parameter is named requestCode. Code
     * 9 starts an update session when an update is available, with the store rate page as its
     * callback, and otherwise shows the update-required notice; either way it returns at once.
     * After the branches below, 11 opens the weather report dialog and every other code returns
     * the window to main.
     */
    private fun processSettingsResult(requestCode: Int) {
        if (requestCode == 9) {
            if (YoModel.isAppUpdateAvailable) {
                updateController?.startUpdateSession(0) { _: RsError? ->
                    YoModelHelper.openStoreRatePage(requireActivity())
                }
            } else {
                AppUpdateController.showUpdateRequired(this)
            }
            return
        }
        when (requestCode) {
            1 -> {
                openSubscription(0)
            }

            5 -> {
                // Before the about page opens, one device family gets an alert listing its
                // TV-detection values.
                if (YoModel.isSberDevice) {
                    val text = "DeviceProfile.isTv=" + DeviceProfile.isTv + "\n" +
                            "RsAndroidUtil.isTv=" + RsAndroidUtil.isTv(requireContext()) + "\n" +
                            "uiModeManager.currentModeType=" + (requireContext().getSystemService("uimode") as UiModeManager).currentModeType
                    val alertDialog = androidx.appcompat.app.AlertDialog.Builder(requireActivity()).create()
                    alertDialog.setMessage(text)
                    alertDialog.show()
                }
                win.aboutController.open()
            }

            10 -> {
                val params: MutableMap<String, String> = HashMap()
                params["name"] = "settings"
                Analytics.logEvent("action", params)
                GeneralOptions.rateClickedGmt = TimeUtil.now()
                // Example: result 10 logs the action and stamps the rate click. With the remote
                // flag off it requests a review and returns, skipping returnToMain; with it on,
                // the five-star dialog opens and the window returns to main.
                if (!YoModel.remoteConfig.getBoolean("five_star_trick")) {
                    requestReview()
                    return
                }
                fiveStarDialogController.open()
            }

            7 -> {
                openLiveWallpaper()
            }

            8 -> {
                // The consent controller's form is shown when one exists; the local name does not
                // describe what it holds.
                val bannerController = YoModel.ad.consentController as AndroidConsentController?
                bannerController?.showForm(this)
            }
        }
        if (requestCode == 11) {
            openReportWeatherDialog()
        } else {
            win.returnToMain()
        }
    }

    /**
     * Results that arrive while GL is not ready are reported and dropped. Otherwise
     * activityResultController gets the first chance, passing after as args[0] to the registered
     * or one-shot listener. Only the unclaimed codes 18 (update) and 25 (sky editor) are handled
     * here.
     */
    private fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, after: Boolean) {
        if (debugLogging) {
            val s = String.format(
                "handleActivityResult: requestCode=%d, resultCode=%d",
                requestCode, resultCode
            )
            DebugLog.log(s)
        }
        if (!win.isGlReady()) {
            ErrorReporter.report(IllegalStateException("gl thread is not ready, skipped"))
            return
        }
        if (activityResultController.handleResult(requestCode, resultCode, data, arrayOf<Any>(after))) {
            return
        }
        if (requestCode == 18) {
            updateController?.onUpdateComplete(resultCode)
        } else if (requestCode == 25) {
            onEditLandscapeSkyResult()
        }
    }

    /**
     * Reads and clears pendingLandscapeArgs, then works on the window's thread. The day wins over
     * the time, and the time over live: day 0, time 0 and live true calls setLive; a non-zero day
     * ignores the rest. dispatchChanged runs in every case.
     */
    private fun applyIntentArguments() {
        val args = checkNotNull(pendingLandscapeArgs)
        val day = args.localDay
        val valueTime = args.localTime
        val landscapeId = args.locationId
        val isSunShiftApplied = args.isLive
        pendingLandscapeArgs = null
        win.threadController.queue(object : MpRunnable {
            override fun run() {
                if (isDisposed()) return
                val time = win.model.momentModel.moment
                if (day != 0L) {
                    time.setLocalDay(day)
                } else if (valueTime != 0L) {
                    time.setLocalTimeMs(valueTime)
                } else if (isSunShiftApplied) {
                    time.setLive()
                }
                time.dispatchChanged()

                // With a location id, the back stack root is changed on the RsSystem thread and
                // the location is selected on the window's thread.
                if (landscapeId != null) {
                    RsSystem.get().threadController.post {
                        backStackController.changeRootLocation(landscapeId)
                    }
                    win.selectLocation(landscapeId, true)
                }
            }
        })
    }

    private fun onOptionsChange() {
        updateSystemUi()
    }

    private fun handleAppUrl(url: String, query: Map<String, String>) {
        val eventId = query["event_id"]
        Logger.info("handleAppUrl(), url=$url event_id=$eventId")
        // Only one known event id grants a discount; every other app URL is just logged.
        if (eventId == "user_photo_rustore_2023") {
            applyUserPhotoDiscount()
        }
    }

    /**
     * Example: with neither full-screen layout nor immersive mode, the status bar is added to the
     * inset types, so the top bar padding includes the status bar height. In full screen only the
     * caption and navigation bars count. The splash content always takes the bottom inset.
     */
    private fun applyWindowInsets() {
        val insets = windowInsets ?: return

        val requestedTypes = WindowInsetsCompat.Type.captionBar() or WindowInsetsCompat.Type.navigationBars()
        val types = if (!isFullScreenLayout() && !GeneralOptions.isImmersiveMode) requestedTypes or WindowInsetsCompat.Type.statusBars() else requestedTypes
        val padding = insets.getInsets(types)
        win.setBarsPadding(padding.top, padding.bottom)

        val mainContainer = requireView().findViewById<View>(R.id.main)
        // the bottom padding of the main container is applied for free users only
        val paddingBottom = if (YoModel.licenseManager.isFree) padding.bottom else 0
        mainContainer.setPadding(padding.left, mainContainer.paddingTop, padding.right, paddingBottom)

        val contentContainer = requireView().findViewById<View>(R.id.splash_view_content)
        contentContainer.setPadding(padding.left, contentContainer.paddingTop, padding.right, padding.bottom)
    }

    // Grants the yearly discount that expires one day after 2023-06-28
    private fun applyUserPhotoDiscount() {
        val startDate = TimeUtil.date(2023, 6, 28)
        val mgr = YoModel.licenseManager
        val data = mgr.localDiscount
        // Writes the discount id and expiration into the license manager's local discount, then
        // change() applies it.
        data.yearDiscountId = "yearly_40_off"
        data.expirationGmt = TimeUtil.toGmt(startDate + 86400000L)
        Logger.info("expirationGmt=" + TimeUtil.format(data.expirationGmt))
        mgr.change()
    }

    /**
     * A required mandatory update stops everything else: it starts an update session when one is
     * available and shows the update-required notice on error, or shows that notice directly.
     * Outside test lab runs, having both the free and unlimited packages installed shows a choice
     * dialog and stops.
     */
    override fun handleIntent(intent: Intent) {
        if (debugLogging) {
            DebugLog.log("MainFragment.handleIntent() $intent")
        }
        intent.action
        if (YoModel.remoteConfig.isMandatoryUpdateRequired()) {
            if (YoModel.isAppUpdateAvailable) {
                updateController?.startUpdateSession(1) { error: RsError? ->
                    if (error != null) {
                        AppUpdateController.showUpdateRequired(this)
                    }
                }
                return
            }
            AppUpdateController.showUpdateRequired(this)
            return
        }
        val activity = requireActivity()
        if (!RunMode.isTestLab) {
            if (YoModel.edition == Edition.UNLIMITED && RsAndroidUtil.isPackageInstalled(activity, "yo.app.free") ||
                YoModel.edition == Edition.FREE && RsAndroidUtil.isPackageInstalled(activity, "yo.app") && GeneralOptions.toShowUnlimitedVsFreeAlert
            ) {
                UnlimitedVsFreeDialog.create(requireActivity()).show()
                return
            }
        }
        if (activity is MainActivity) {
            // An alarm-triggered action, matched without case, brings the activity over the lock
            // screen even before the app is ready.
            if ("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED".equals(intent.action, ignoreCase = true)) {
                if (!activity.isShownOverLockScreen()) {
                    activity.showOverLockScreen()
                }
            }
            // Before the app is ready only the latest intent is kept; afterAppReady handles it.
            if (isAppReady) {
                afterAppReadyHandleIntent(intent)
            } else {
                pendingIntent = intent
            }
        }
    }

    /**
     * Requires Android R or later; earlier calls are reported and ignored. A translation of the
     * notification-specific text is used when the localizer has one, otherwise the widgets text,
     * and the host is flagged as showing the ongoing-notification guide.
     */
    private fun showOngoingNotificationLocationGuide() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            ErrorReporter.report(IllegalStateException("Ongoing notification background permission asked prior Android R"))
            return
        }
        val defaultDescription = Lang.get("YoWindow widgets are not able to display your current location.")
        val description = if (Lang.find("YoWindow Ongoing Notification is not able to display your current location.") != null) {
            Lang.get("YoWindow Ongoing Notification is not able to display your current location.")
        } else {
            defaultDescription
        }
        YoHost.getInstance().isOngoingNotificationGuide = true
        showBackgroundLocationGuide(description)
    }

    /**
     * Checks the data URI in a fixed order, and the first match wins: a content URL ending in
     * .yla, an image type or image URI, a content URI that fails to parse or is neither landscape
     * nor image (error toast), an app URL, a content image, a comments URL, a landscape URL, then
     * any content or local URL. It returns true in every case.
     */
    private fun handleViewIntent(intent: Intent): Boolean {
        val type = intent.type
        val data = checkNotNull(intent.data)
        val params = RsAndroidUtil.parseQuery(data.query)
        val activity = activity
        DebugLog.logFormat("MainFragment", "handleViewIntent: %s", data)
        val url = data.toString()
        val lastSegment = data.lastPathSegment
        if (lastSegment != null && lastSegment.endsWith(".yla") && LandscapeInfo.isContentUrl(url)) {
            loadLandscapeFromUri(data)
            return true
        }
        if (MediaFiles.isImageMimeType(type) || MediaFiles.isImage(data)) {
            startPhotoWizard(data)
            return true
        }
        val scheme = data.scheme
        val contentUriInfo: ContentUriInfo?
        if (scheme != null && scheme.startsWith("content")) {
            contentUriInfo = ContentUriParser.parse(data.toString())
            if (contentUriInfo == null) {
                Toast.makeText(activity, Lang.get("Landscape load error"), Toast.LENGTH_SHORT).show()
                return true
            }
            if (!contentUriInfo.isLandscape() && !contentUriInfo.isImage()) {
                Toast.makeText(activity, Lang.get("Landscape load error"), Toast.LENGTH_SHORT).show()
                return true
            }
        } else {
            contentUriInfo = null
        }
        if (YoServer.isAppUrl(url)) {
            handleAppUrl(url, params)
            return true
        }
        if (contentUriInfo != null && contentUriInfo.isImage()) {
            startPhotoWizard(data)
            return true
        }
        if (LandscapeServer.isLandscapeCommentoUrl(url)) {
            landscapeCardController.openComments(url)
            return true
        }
        // A landscape URL opens the landscape card under the id landscapeUrlToId derives; when no
        // id comes out, nothing opens but the intent still counts as handled.
        if (LandscapeServer.isLandscapeUrl(url)) {
            val landscapeId = landscapeUrlToId(url)
            if (landscapeId != null) {
                landscapeCardController.open(landscapeId)
            }
            return true
        }
        if (LandscapeInfo.isContentUrl(url) || LandscapeInfo.isLocal(url)) {
            loadLandscapeFromUri(data)
        }
        return true
    }

    /**
     * When SAF is available but the storage folder cannot be reached, a folder that was set up is
     * forgotten first. The user is then asked for a folder. After an OK, LandscapeMigrationTask
     * runs under the progress overlay if needed, and only then does the load start. Any other
     * status drops the load.
     */
    private fun loadLandscapeFromUri(uri: Uri) {
        val landscapeStorage = YoStorage.landscapeStorage
        if (SafSupport.isAvailable() && !landscapeStorage.isStorageDirAvailable()) {
            if (SafSupport.isAvailable() && landscapeStorage.isInitialized) {
                landscapeStorage.forgetCurrentStorageFolder()
            }
            val storageController = StorageFolderController(this, activityResultController)
            storageController.onFinish.once(object : EventListener<Any?> {
                override fun onEvent(value: Any?) {
                    if (value != StorageFolderController.Status.OK) return
                    if (LandscapeMigrationTask.isNeeded()) {
                        showProgress()
                        val task: Task = LandscapeMigrationTask()
                        task.onFinishSignal.once(object : EventListener<Any?> {
                            override fun onEvent(value: Any?) {
                                hideProgress()
                                loadLandscape(createLandscapeLoadTask(uri), true)
                            }
                        })
                        task.start()
                        return
                    }
                    loadLandscape(createLandscapeLoadTask(uri), true)
                }
            })
            storageController.request(StorageReason.SAVE_LANDSCAPE)
            return
        }
        loadLandscape(createLandscapeLoadTask(uri), true)
    }

    /**
     * Checks.verify expects no search fragment yet. The new fragment gets the personalised-ads
     * permission from the consent controller, false when there is none, and its listeners are
     * attached before the replace so no event is missed.
     */
    private fun showLocationSearch(startInMonitorMode: Boolean) {
        DebugLog.logFormat("MainFragment", "showLocationSearch: isInitialHomeSearch=%b ", startInMonitorMode)
        val ok = childFragmentManager.findFragmentById(R.id.location_search_fragment) == null
        Checks.verify(ok, "Already shown")

        val consentController = YoModel.ad.consentController as AndroidConsentController?
        val adsAllowed = consentController != null && consentController.canShowPersonalizedAds()

        val searchFragment = LocationSearchFragment.newInstance(startInMonitorMode, adsAllowed)
        addSearchFragmentListeners(searchFragment)
        childFragmentManager.beginTransaction()
            .setCustomAnimations(Animations.searchEnter, 0)
            .replace(R.id.location_search_fragment, searchFragment)
            .commit()
    }

    /**
     * A file URI this app cannot read asks for storage permission first, and the wizard starts
     * only if the first grant result is granted. Every other URI starts the wizard directly.
     */
    private fun startPhotoWizard(uri: Uri) {
        if (uri.scheme != null) {
            val scheme = checkNotNull(uri.scheme)
            if (scheme.startsWith("file")) {
                if (!UriAccess.canRead(requireActivity(), uri)) {
                    requestStoragePermission(object : PermissionCallback {
                        override fun onResult(grantResults: IntArray) {
                            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                                return
                            }
                            val skyController = win.editLandscapeController
                            skyController.startWizard(PhotoSource.Uri(uri.toString()))
                        }
                    })
                    return
                }
            }
        }
        val skyController = win.editLandscapeController
        skyController.startWizard(PhotoSource.Uri(uri.toString()))
    }

    /**
     * Requires Android Q or later; an earlier call is reported and nothing is shown.
     */
    private fun showWallpaperLocationGuide() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ErrorReporter.report(IllegalStateException("Wallpaper permission asked prior Android Q"))
            return
        }
        showBackgroundLocationGuide(Lang.get("YoWindow Wallpaper is not able to display your current location."))
    }

    /**
     * Disposes any guide still showing, records the time in GeneralOptions, and starts a new guide
     * with the given text; guideClosedListener clears the reference when it finishes.
     */
    private fun showBackgroundLocationGuide(text: String) {
        backgroundLocationGuide?.dispose()

        val timestamp = TimeUtil.now()
        GeneralOptions.backgroundLocationDisabledGuide.timestamp = timestamp

        val guide2 = BackgroundLocationGuide(permissionUiController, 2)
        backgroundLocationGuide = guide2
        guide2.setMessage(text)
        guide2.onFinish.once(guideClosedListener)
        guide2.start()
    }

    /**
     * The exit animation plays only when the argument is true. commitAllowingStateLoss lets the
     * removal go through even after the state has been saved.
     */
    private fun hideLocationSearch(skinMenuVisible: Boolean) {
        val fragment = findLocationSearchFragment() ?: return

        val exitAnim = if (skinMenuVisible) Animations.searchExit else 0
        childFragmentManager.beginTransaction()
            .setCustomAnimations(0, exitAnim)
            .remove(fragment)
            .commitAllowingStateLoss()
    }

    /**
     * Does nothing while another guide is running; otherwise it forces the new-landscapes guide to
     * start.
     */
    private fun showNewLandscapesGuide() {
        val rubricator = win.guideController as AndroidGuideController
        if (rubricator.currentGuide() != null) {
            return
        }
        val q = NewLandscapesGuide(rubricator)
        q.isForced = true
        rubricator.startGuide(q)
    }

    /**
     * Acts on the test switches read in onCreateView. Most actions are posted to the RsSystem
     * handler, several with a 1000 ms delay so the window can settle first. The comment test runs
     * immediately.
     */
    private fun runTests() {
        val locationManager = YoHost.getInstance().model.locationManager
        if (testingSubscriptions) {
            RunMode.enableDebugFeatures(RunMode.isDebug)
            RsSystem.get().handler.post {
                if (testingSale) {
                    SalePromo.show(requireActivity(), false)
                } else {
                    openSubscription(0)
                }
            }
        }
        if (testingWidgets) {
            RsSystem.get().handler.post { requireActivity().finish() }
        }
        if (testingLandscapeCard) {
            RsSystem.get().handler.post { testController.openLandscapeCard() }
        }
        if (testingWeatherSettings) {
            RsSystem.get().handler.post { openWeatherSettings() }
        }
        if (testingWithTestController) {
            RsSystem.get().handler.postDelayed({ testController.toggle() }, 1000L)
        }
        if (testingOpenComment) {
            testController.openCommentoLandscape()
        }
        if (testingAlarm) {
            overflowMenuController.open()
        }
        if (testingRadar) {
            RsSystem.get().handler.postDelayed({ openRadarActivity() }, 1000L)
        }
        if (testingLocationSearch) {
            RsSystem.get().handler.postDelayed({ openLocationSearch() }, 1000L)
        }
        if (testingLandscapeOrganizer) {
            RsSystem.get().handler.postDelayed({ win.openLandscapeOrganizer() }, 1000L)
        }
        if (testingLandscapeOrganizerScroll) {
            RsSystem.get().handler.postDelayed({ testController.openLandscapeSky() }, 1000L)
        }
        if (testingEditLandscape) {
            RsSystem.get().handler.postDelayed({
                val mainId = checkNotNull(win.model.location.mainId)
                val home = LocationInfoCollection.get(locationManager.resolveCityId(mainId))
                LandscapeOrganizerFragment.openForResult(this, Uri.parse(home.landscapeId), 22, Bundle.EMPTY)
            }, 1000L)
        }
    }

    private fun isInAppReviewSupported(): Boolean {
        // && binds tighter than ||. Example: a phone on the Play Store gives false; a tablet on
        // the Play Store gives true; the RUSTORE store gives true on any device.
        return (DeviceInfo.isTablet() || DeviceInfo.isLargeScreen()) && YoModel.store == Store.PLAY_STORE || YoModel.store == Store.RUSTORE
    }

    /**
     * The load is queued on the window's thread, where the scene's landscape loader lives.
     */
    private fun loadLandscape(loadTask: Task, continueWhenLoaded: Boolean) {
        win.threadController.queue(object : MpRunnable {
            override fun run() {
                win.scene.landscapeLoader.load(loadTask, continueWhenLoaded)
            }
        })
    }

    private fun onApplicationPause() {
        if (debugLogging) {
            DebugLog.log("onApplicationPause()")
        }
        win.pause()
    }

    /**
     * The back stack goes first. After that, the exit ad dialog opens instead of exiting only for
     * a free, non-trial, ad-capable licence with the exit confirmation on and splash ads not
     * disabled, in portrait or on a non-tablet, once the session count reaches the remote minimum
     * or in debug runs.
     */
    private fun onExit() {
        Platform.mainThread.checkThread()
        if (backStackController.goBack()) return
        val orientation = win.context.resources.configuration.orientation
        val minLaunchCount = YoModel.remoteConfig.getLongParameter("exit_ad_minimal_launch_count")
        val licenseManager = YoModel.licenseManager
        if (licenseManager.isFree && YoModel.isAdsAvailable && !licenseManager.isTrial &&
            GeneralOptions.toShowExitConfirmation && !DebugOptions.isSplashAdsDisabled &&
            (orientation == Configuration.ORIENTATION_PORTRAIT || !DeviceInfo.isTablet()) &&
            (GeneralSettings.activitySessionCount >= minLaunchCount || RunMode.isDebug)
        ) {
            exitAdController.openDialog()
            return
        }
        val activity = requireActivity() as MainActivity
        activity.exitApp()
    }

    /**
     * Returns true when the intent was handled; afterAppReady starts the guide only when this
     * returns false. A SEND without a stream URI returns false, and a VIEW with data always
     * returns true through handleViewIntent.
     */
    private fun afterAppReadyHandleIntent(intent: Intent): Boolean {
        DebugLog.logFormat("MainFragment", "afterAppReadyHandleIntent: %s", intent)
        val action = intent.action
        statisticsController.trackIntent(intent)
        if ("com.trigg.alarmclock.ACTION_VIEW_ALARM" == action) {
            AlarmListActivity.open(requireActivity(), intent.data)
            return true
        }
        if ("yo.activity.ACTION_NEW_LANDSCAPES" == action) {
            showNewLandscapesGuide()
            return true
        }
        if (OngoingNotificationIntents.matches(intent)) {
            ongoingNotificationController?.handleIntent(intent)
            return true
        }
        if ("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED".equals(action, ignoreCase = true)) {
            alarmController?.handleAlarmIntent2(intent)
            return true
        }
        if ("yo.activity.ACTION_WALLPAPER_LOCATION_PERMISSION" == action) {
            showWallpaperLocationGuide()
            return true
        }
        if ("yo.activity.ACTION_ONGOING_NOTIFICATION_LOCATION_PERMISSION" == action) {
            showOngoingNotificationLocationGuide()
            return true
        }
        if ("android.intent.action.SEND" == action) {
            val stringUri = intent.getParcelableExtra<Uri>("android.intent.extra.STREAM") ?: return false
            val skyController = win.editLandscapeController
            skyController.startWizard(PhotoSource.Uri(stringUri.toString()))
            return true
        }
        return if ("android.intent.action.VIEW" == action && intent.data != null) handleViewIntent(intent) else false
    }

    private fun onEditLandscapeSkyResult() {
        editLandscapeSkyCallback.invoke()
    }

    override fun onNewIntent(intent: Intent) {
        val startTime = System.currentTimeMillis()
        if (debugLogging) {
            Logger.info("MainFragment.onNewIntent(), action=" + intent.action)
        }
        // The new intent replaces the activity's own intent. A parse error shows a toast, but the
        // partly parsed arguments are still stored for onAppResumed.
        requireActivity().intent = intent
        val args = IntentArguments()
        try {
            args.parse(intent)
        } catch (e: YoActivityInputException) {
            Toast.makeText(activity, Lang.get("Landscape load error"), Toast.LENGTH_SHORT).show()
        }
        pendingLandscapeArgs = args
        handleIntent(intent)
        win.handleIntent(intent)
        val endTime = System.currentTimeMillis()
        if (debugLogging) {
            Logger.info("MainFragment.onCreateView(), ms=" + (endTime - startTime))
        }
    }

    override fun onPostResume() {
        if (debugLogging) {
            DebugLog.log("MainFragment.onPostResume()")
        }
        // Settings results held back until now are processed here and the slot is reset to -1.
        isPostResumed = true
        val requestCode = pendingRequestCode
        if (requestCode != -1) {
            processSettingsResult(requestCode)
            pendingRequestCode = -1
        }
    }

    /**
     * Does nothing when no output URI or camera intent can be built. The URI is stored before the
     * start so the request 26 result can use it.
     */
    fun takePicture() {
        val uri = CameraUris.createOutputUri(requireContext()) ?: return
        val intent = CameraIntents.create(requireActivity(), uri) ?: return
        lastTakePictureUri = uri.toString()
        activityResultController.startActivityForResult(26, this, intent)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (debugLogging) {
            DebugLog.log("onWindowFocusChanged(), hasFocus=$hasFocus")
        }
        this.hasWindowFocus = hasFocus
    }

    /**
     * Called once through onAppReady; a second call fails the check. It passes the open native
     * window count to the window, sets the main location, stores launchCount as
     * activitySessionCount plus one, and starts the FPS view, the system-UI timer, the exit ad and
     * ads. It then brings the start, pause or resume state up to date.
     */
    fun afterAppReady() {
        DebugLog.logTagged("MainFragment", "afterAppReady")
        if (isDisposed()) return

        check(!isAppReady) { "App already started" }
        isAppReady = true
        if (childWindowCount != 0) {
            win.setChildWindowCount(childWindowCount)
        }
        statisticsController.onAppReady()
        onAppReadyExtras()

        YoAlarmInitReceiver.init(activity)
        val home = checkNotNull(win.model.location.mainInfo)
        mainLocationInfo = home
        val activityCount = GeneralSettings.activitySessionCount + 1L
        GeneralSettings.launchCount = activityCount
        Analytics.setUserProperty("launch_count", "" + activityCount)

        fpsViewController = FpsViewController(this)
        fpsViewController.start()
        hideSystemUiTimer.start()
        exitAdController.start()
        startAds()
        val ui = win.scene
        ui.glView.onTouch.add(touchListener)
        if (RsAndroidUtil.isOuya()) {
            ui.glView.setOnKeyListener(keyListener)
        }
        if (YoModel.isFree) {
            val controller = SubscriptionDialogController(this)
            subscriptionController = controller
            controller.register()
        }
        if (isStarted) {
            onStartAfterAppReady()
        }
        // A paused fragment pauses the window only when no native window explains the pause;
        // otherwise onAppResumed runs.
        if (isPaused()) {
            if (childWindowCount == 0) {
                onApplicationPause()
            }
        } else {
            onAppResumed()
        }
        onOptionsChange()
        YoModel.options.onChange.add(optionsChangeListener)
        var pendingIntentProcessed = false
        val intent = pendingIntent
        if (intent != null) {
            pendingIntentProcessed = afterAppReadyHandleIntent(intent)
            pendingIntent = null
        }

        // The guide starts only when no pending intent was handled and no tour, demo mode or
        // screen saver mode is running.
        if (!pendingIntentProcessed &&
            !win.tour.isRunning() &&
            !RunMode.isDemoMode &&
            !RunMode.isScreenSaverMode
        ) {
            win.guideController.start()
        }

        // A result that arrived early is replayed with after false, so its listeners do not end a
        // native-window pause that onResume has already handled.
        val pendingActivityResult = this.pendingActivityResult
        if (pendingActivityResult != null) {
            handleActivityResult(pendingActivityResult.requestCode, pendingActivityResult.resultCode, pendingActivityResult.intent, false)
        }
        landscapeOrganizerController.applyPendingResult()
        testController.start()
        if (RunMode.isDebug) {
            val task = FileCache.cleanTask
            task.onStartSignal.add(startListener)
            task.onFinishSignal.add(finishListener)
        }
        val alarm = pendingAlarm
        if (alarm != null) {
            alarmController?.handleAlarmInstance(alarm)
            pendingAlarm = null
        }
        if (YoModel.store == Store.HUAWEI) {
            updateController?.startUpdateSession(0) { _: RsError? -> }
        }
        if (RunMode.isDebug) {
            runTests()
        }
        fiveStarDialogController.setMinStars(YoModel.remoteConfig.getLongParameter("five_star_trick_min_stars").toInt())
    }

    fun onLocationSearchResult(result: LocationSearchResult) {
        // There must be an open search fragment, which is told the result was handled. A result
        // without a location id just returns the window to main.
        val searchFragment = checkNotNull(findLocationSearchFragment())
        searchFragment.controller.onResultHandled(result)

        val scheme = result.locationId
        if (scheme != null) {
            // recorded even as the first pick, so that back returns to the location shown before;
            // home is the stack's root and never recorded
            if (scheme != LocationId.HOME) backStackController.onLocationSelect(scheme, false)
            win.threadController.queue(object : MpRunnable {
                override fun run() {
                    win.selectLocation(scheme, true)
                }
            })
        }
        win.returnToMain()
    }

    /**
     * Asks through permissionUiController with request code 2; onRequestPermissionsResult routes
     * the answer back to the callback.
     */
    fun askPermissions(permission: Array<String>, c: PermissionCallback) {
        permissionUiController.requestPermissions(2, permission, c)
    }

    /**
     * On one device family it only adds the immersive flag and returns. Otherwise it applies the
     * insets, requires the RsSystem thread, and in demo mode hides the status bar through
     * WindowInsetsControllerCompat.
     */
    fun updateSystemUi() {
        val window = requireActivity().window
        if (YoModel.isSberDevice) {
            val decorView = window.decorView
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE
            return
        }
        applyWindowInsets()

        RsSystem.get().threadController.checkThread()

        if (RunMode.isDemoMode) {
            val controller = WindowInsetsControllerCompat(window, mainContentLayout)
            controller.hide(WindowInsetsCompat.Type.statusBars())
            controller.systemBarsBehavior = 2
            return
        }
        // Full-screen layout sets the full-screen and sticky flags. Immersive mode then replaces
        // them all, also hiding navigation, and forced full-screen activities add
        // SYSTEM_UI_FLAG_IMMERSIVE on top.
        var ui = if (isFullScreenLayout()) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            0
        }
        if (GeneralOptions.isImmersiveMode) {
            ui = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        if (YoModel.toForceFullScreenActivities) {
            ui = ui or View.SYSTEM_UI_FLAG_IMMERSIVE
        }
        mainContentLayout.systemUiVisibility = ui
    }

    /**
     * The callback is stored before the editor opens on the sky screen; request 25 brings it back
     * through handleActivityResult.
     */
    fun openSkyEditor(landscapeId: String, callback: () -> Unit) {
        val uri = Uri.parse(landscapeId)
        val intent = LandscapeEditorIntents.create(requireContext(), uri, bundleOf("EXTRA_SCREEN" to EditorScreen.SKY_EDITOR.id()))
        this.editLandscapeSkyCallback = callback
        activityResultController.startActivityForResult(25, this, intent)
    }

    /**
     * Counts a native window, then a one-shot result listener refreshes the location, re-applies
     * the system UI and ends the pause only for a directly delivered result.
     */
    fun openCurrentWeatherSettings() {
        Logger.info("openCurrentWeatherSettings(), before native-window open")
        onBeforeNativeWindowOpen()
        val intent = Intent(activity, CurrentWeatherSettingsActivity::class.java)
        activityResultController.onResult.once(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                val e = value as ActivityResultController.Result
                onCurrentWeatherSettingsResult(e)
                val isAfterNativeWindow = e.args[0] as Boolean
                Logger.info("openCurrentWeatherSettings(), isAfterNativeWindow=$isAfterNativeWindow")
                if (isAfterNativeWindow) {
                    onAfterNativeActivityClosed()
                }
            }
        })
        activityResultController.startActivity(this, intent)
    }

    fun openSubscription(returnTo: Int) {
        openSubscriptionActivity(returnTo)
    }

    /**
     * Created on first use, so none exists until something asks for it.
     */
    val messageController by lazy { MessageController(this) }

    val overlayController by lazy { OverlayController(this) }

    val notificationSettingsController by lazy { NotificationSettingsController(this) }

    override val menuController: OverflowMenuController
        get() = overflowMenuController

    override fun closeOverlay() {
        overlayController.close()
    }

    override fun openLandscapeOrganizer(landscapeId: String?) {
        // A null id opens the organizer itself; an id opens that landscape with no extras.
        if (landscapeId == null) win.openLandscapeOrganizer() else win.openLandscapeWithExtras(landscapeId, emptyMap())
    }

    /**
     * Shows the landscape in the window; the callback runs on the main thread once it is loaded.
     */
    fun openLandscape(landscapeId: String, callback: () -> Unit) {
        win.threadController.post {
            win.selectLandscape(landscapeId, "window")
            val task = win.getLandscapeOpenTask()
            // With no open task, or one already finished, the callback is posted at once;
            // otherwise it runs when the task finishes, always on the main thread.
            if (task == null || !task.isRunning) {
                Threads.mainThread().post { callback() }
            } else {
                task.onFinishSignal.addOnce { Threads.mainThread().post { callback() } }
            }
        }
    }

    /**
     * The feedback of an internal or test build: a mail to the support address with the build
     * and the device.
     */
    fun openFeedback() {
        // The body carries the build, the Android release and the device model.
        val text = "Build " + AppInfo.getBuild() + ", Android " + Build.VERSION.RELEASE + ", " + Build.MODEL
        val ui = win.getPlatformUi()
        ui.sendEmail(ui.supportEmail, "YoWindow feedback", text)
    }

    fun openAbout() {
        win.aboutController.open()
    }

    /**
     * What is new in this version: the about page, which tells the version.
     */
    fun openWhatsNew() {
        win.aboutController.open()
    }

    /**
     * A dialog over the window pauses it like a native popup; [onDialogDismissed] brings it back.
     */
    fun onDialogShown() {
        onBeforeNativeWindowOpen()
    }

    fun onDialogDismissed() {
        onAfterNativePopupClosed()
    }

    fun openHelp() {
        // The listener removes itself on the first close, so opening help repeatedly does not
        // stack close handlers, and each close ends the native popup pause that opening began.
        helpController.onClose.add(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                helpController.onClose.remove(this)
                onAfterNativePopupClosed()
            }
        })

        Logger.info("openHelp(), before native-window open")
        onBeforeNativeWindowOpen()
        helpController.open()
    }

    /**
     * True only with edge-to-edge enabled and the HUD hidden; it selects the inset types and
     * system UI flags.
     */
    fun isFullScreenLayout(): Boolean {
        return isEdgeToEdge() && !UiOptions.hud.isVisible
    }

    /**
     * TV mode uses a separate search screen. A second call while a search fragment is attached
     * does nothing. Without a fixed home, or when asked, the search starts as the initial home
     * search.
     */
    fun openLocationSearch(startInMonitorMode: Boolean = false) {
        if (RunMode.isTvMode) {
            openTvLocationSearch()
            return
        }
        val fragment = findLocationSearchFragment()
        if (fragment != null) {
            DebugLog.logTagged("MainFragment", "openLocationSearch: already openned")
            return
        }
        val isInitialHomeSearch = YoHost.getInstance().model.locationManager.fixedHomeId == null || startInMonitorMode
        showLocationSearch(isInitialHomeSearch)
    }

    /**
     * On a TV the location search is a screen of its own; the location picked there is taken as
     * the phone search's result is.
     */
    private fun openTvLocationSearch() {
        onBeforeNativeWindowOpen()
        val intent = Intent(requireActivity(), TvSearchActivity::class.java)
            .putExtra(TvSearchActivity.EXTRA_LOCATION_SERVER_URL, YoServer.getLocationServerUrl())
            .putExtra(TvSearchActivity.EXTRA_LANGUAGE, Lang.currentLanguage())
        // The one-shot listener ends the native pause for a direct result, and only an OK result
        // carrying a location id records it on the back stack and selects it on the window's
        // thread.
        activityResultController.onResult.once(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                val result = value as ActivityResultController.Result
                val isAfterNativeWindow = result.args[0] as Boolean
                if (isAfterNativeWindow) {
                    onAfterNativeActivityClosed()
                }
                val locationId = result.intent?.getStringExtra(TvSearchActivity.EXTRA_LOCATION_ID)
                if (!result.isOk || locationId == null) return
                backStackController.onLocationSelect(locationId, false)
                win.threadController.queue(object : MpRunnable {
                    override fun run() {
                        win.selectLocation(locationId, true)
                    }
                })
            }
        })
        activityResultController.startActivity(this, intent)
    }

    fun isEdgeToEdge(): Boolean {
        return EdgeToEdge.isEnabled(requireContext())
    }

    /**
     * Opens settings as request 19; settingsResultListener processes the code and ends the
     * native-window pause.
     */
    fun openOptionsActivity() {
        if (debugLogging) {
            DebugLog.log("MainFragment.openOptionsActivity()")
        }
        onBeforeNativeWindowOpen()
        val intent = Intent(activity, SettingsActivity::class.java)
        intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
        activityResultController.startActivityForResult(19, this, intent)
    }

    fun openRadarActivity() {
        Logger.info("openRadarActivity(), before native-window open")
        onBeforeNativeWindowOpen()
        GeneralOptions.markFeatureSeen("radar")
        GeneralOptions.radarLastUseTimestamp = TimeUtil.now()
        val location = win.model.location
        val locationField = location.locationManager
        var latitude: Double
        var longitude: Double
        // Example: with a geo main location the coordinates come from the geo location info;
        // otherwise both start as NaN and, like a geo latitude of NaN, fall back to the main
        // location's earth position.
        if (location.isMainGeoLocation) {
            val mainProvider = locationField.geoLocationInfo
            latitude = mainProvider.latitude
            longitude = mainProvider.longitude
        } else {
            latitude = Double.NaN
            longitude = Double.NaN
        }
        if (latitude.isNaN()) {
            val earthPosition = mainLocationInfo.earthPosition
            latitude = earthPosition.latitude
            longitude = earthPosition.longitude
        }
        // Fails before opening the radar when the model has no main location info.
        checkNotNull(win.model.location.mainInfo)

        val intent = Intent(context, RadarActivity::class.java)
        intent.putExtras(RadarArgs.create(latitude, longitude, location.mainResolvedId))
        intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // The radar result only ends the native-window pause, and only when it was delivered
        // directly.
        activityResultController.onResult.once(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                val e = value as ActivityResultController.Result
                val isAfterNativeWindow = e.args[0] as Boolean
                Logger.info("onRadarClose, isAfterNativeWindow=$isAfterNativeWindow")
                if (isAfterNativeWindow) {
                    onAfterNativeActivityClosed()
                }
            }
        })
        activityResultController.startActivity(this, intent)
    }

    /**
     * Only one report dialog at a time; the dismiss listener resets the flag and may show the
     * thank-you toast.
     */
    fun openReportWeatherDialog() {
        if (reportDialogOpen) {
            Logger.warn("ReportWeatherDialog is already open")
            return
        }
        reportDialogOpen = true
        val d = ReportWeatherDialog()
        d.onDismissListener = DialogInterface.OnDismissListener {
            onReportWeatherDialogDismiss(d)
        }
        d.show(parentFragmentManager, "send_weather_dialog")
    }

    fun openLiveWallpaper() {
        openLiveWallpaperChooser()
    }

    fun openWeatherSettings() {
        Logger.info("openWeatherSettings(), before native-window open")
        onBeforeNativeWindowOpen()
        val intent = Intent(activity, WeatherSettingsActivity::class.java)
        activityResultController.onResult.once(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                val e = value as ActivityResultController.Result
                onWeatherSettingsResult(e)
                val isAfterNativeWindow = e.args[0] as Boolean
                Logger.info("after weather settings, isAfterNativeWindow=$isAfterNativeWindow")
                if (isAfterNativeWindow) {
                    onAfterNativeActivityClosed()
                }
            }
        })
        activityResultController.startActivity(this, intent)
    }

    fun openPhotoPicker() {
        val intent = PhotoPickerIntents.create()
        activityResultController.startActivityForResult(24, this, intent)
    }

    /**
     * The in-app review is used only when the remote flag is on and isInAppReviewSupported agrees;
     * its callback opens the store rate page, and that page is also the fallback.
     */
    fun requestReview() {
        if (YoModel.remoteConfig.getBoolean("in_app_reviews") && isInAppReviewSupported()) {
            val controller = checkNotNull(inAppReviewController)
            val activity = requireActivity()
            controller.requestReview(activity) {
                YoModelHelper.openStoreRatePage(requireActivity())
            }
            return
        }
        YoModelHelper.openStoreRatePage(requireActivity())
    }

    /**
     * Requests write storage with request code 3 through permissionUiController.
     */
    fun requestStoragePermission(callback: PermissionCallback) {
        permissionUiController.requestPermissions(3, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), callback)
    }

    fun share() {
        shareController.share()
    }

    fun showProgress() {
        progressView.visibility = View.VISIBLE
        progressView.setText(Lang.get("Please wait..."))
    }

    /**
     * After the app is ready, results go straight to handleActivityResult with after true. Before
     * that only one is kept, overwriting any earlier one, for afterAppReady to replay.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (debugLogging) {
            DebugLog.log("MainFragment.onActivityResult(), requestCode=$requestCode")
        }
        if (isAppReady) {
            handleActivityResult(requestCode, resultCode, data, true)
            return
        }
        if (pendingActivityResult != null) {
            DebugLog.warn("MainFragment.onActivityResult(), myAppReadyActivityResult is not null, overwritten")
        }
        pendingActivityResult = PendingActivityResult(requestCode, resultCode, data)
    }

    /**
     * On an orientation change the old width is recorded and the layout listener waits for a pass
     * where the width differs, ignoring passes that still have the old size. It then removes
     * itself, re-applies the system UI and fires commandQueue.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val orientation = newConfig.orientation
        super.onConfigurationChanged(newConfig)
        if (lastOrientation != orientation) {
            lastOrientation = orientation
            val viewTreeObserver = requireView().viewTreeObserver
            val width = requireView().width
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (requireView().width != width) {
                        requireView().viewTreeObserver.removeOnGlobalLayoutListener(this)
                        updateSystemUi()
                        commandQueue.fire()
                    }
                }
            })
        }
    }

    /**
     * Restores the camera output URI and notes whether this is a first creation. On a recreation,
     * an existing search fragment is hidden and pendingLocationSearch set, so it stays out of
     * sight until onStartAfterAppReady attaches this instance's listeners. The review controller
     * is created only once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            lastTakePictureUri = savedInstanceState.getString("param_last_take_picture_uri")
        }
        savedState = savedInstanceState
        isFirstCreate = savedInstanceState == null
        val activity = requireActivity()
        if (activity is MainActivity) {
            setPaused(activity.isActivityPaused())
        }
        if (!isFirstCreate) {
            val fragment = findLocationSearchFragment()
            pendingLocationSearch = fragment != null
            if (fragment != null) {
                childFragmentManager.beginTransaction().hide(fragment).commit()
            }
        }
        FragmentRegistry.register(this)
        if (inAppReviewController == null) {
            inAppReviewController = YoHost.getInstance().reviewControllerFactory.create()
        }
    }

    /**
     * Reads the test switches and inflates the layout. A host init error, a library load error or
     * a missing resource shows a dialog and returns the bare view, leaving win uninitialized.
     * Otherwise it builds the controllers, registers result listeners by request code, creates the
     * window and starts its load task.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (debugLogging) {
            DebugLog.log("MainFragment.onCreate(), action=" + requireActivity().intent.action)
        }
        val intent = requireActivity().intent
        testingWidgets = intent.getBooleanExtra("testing_widgets", false)
        testingSubscriptions = intent.getBooleanExtra("testing_subscriptions", false)
        testingSale = intent.getBooleanExtra("testing_sale", false)
        testingLandscapeCard = intent.getBooleanExtra("test_landscape_card", false)
        testingWeatherSettings = intent.getBooleanExtra("testing_weather_settings", false)
        testingWithTestController = intent.getBooleanExtra("testing_with_test_controller", false)
        testingOpenComment = intent.getBooleanExtra("testing_open_comment", false)
        testingAlarm = intent.getBooleanExtra("testing_alarm", false)
        testingRadar = intent.getBooleanExtra("testing_radar", false)
        testingLocationSearch = intent.getBooleanExtra("testing_location_search", false)
        testingLandscapeOrganizer = intent.getBooleanExtra("testing_landscape_organizer", false)
        testingLandscapeOrganizerScroll = intent.getBooleanExtra("testing_landscape_organizer_scroll", false)
        testingEditLandscape = intent.getBooleanExtra("testing_edit_landscape", false)
        val startTime = System.currentTimeMillis()
        val view = inflater.inflate(R.layout.mobile_root_fragment, container, false)
        DeviceProfile.init(false)
        requireActivity().window.setBackgroundDrawable(null)
        val launchError = YoHost.getInstance().initError
        if (launchError != null) {
            showLaunchErrorDialog(launchError)
            return view
        }
        if (RsSystem.loadError) {
            ResourceErrorDialog.create(requireActivity(), "rslib").show()
            ErrorReporter.report(RuntimeException("Rslib load error reported"))
            return view
        }
        val missingResource = RsSystem.missingResource
        if (missingResource != null) {
            ResourceErrorDialog.create(requireActivity(), missingResource).show()
            ErrorReporter.report(RuntimeException("Resource NOT found dialog shown"))
            return view
        }
        createCount++
        if (createCount > 1) {
            DebugLog.warn("MainFragment.onCreate() called more than 1 time, count=$createCount")
        }
        progressView = view.findViewById(R.id.progress_view)
        helpController = HelpController(this)
        val store = YoModel.store
        if (store != Store.HUAWEI) {
            ongoingNotificationController = OngoingNotificationController(this)
        }
        overflowMenuController = OverflowMenuController(this)
        shareController = ShareController(this)
        fiveStarDialogController = FiveStarDialogController(this)
        if (YoModel.store != Store.HUAWEI) {
            storeController = StoreController(this)
        }
        if (YoModel.isAlarmClockSupported) {
            alarmController = AlarmController(this)
        }
        statisticsController = StatisticsController(this)
        exitAdController = ExitAdController(this)
        testController = TestController(this)
        permissionUiController = PermissionUiController(this)
        activityResultController = ActivityResultController()
        activityResultController.addListener(19, settingsResultListener)
        activityResultController.addListener(21, locationPropertiesListener)
        activityResultController.addListener(22, valdeRoResultListener)
        activityResultController.addListener(23, windowResultListener)
        activityResultController.addListener(23, windowResultListener)
        activityResultController.addListener(24, landscapeUriListener)
        activityResultController.addListener(26, photoPickerListener)
        // The update controller exists for one store, for non-debug runs and for the RUSTORE
        // store.
        if (YoModel.store == Store.HUAWEI || !RunMode.isDebug || YoModel.isRustore) {
            updateController = AppUpdateController(this)
        }
        landscapeOrganizerController = LandscapeOrganizerController(this)
        landscapeCardController = LandscapeCardController(landscapeOrganizerController)
        landscapeCardController.attach(landscapeOrganizerController)
        if (savedInstanceState != null) {
            landscapeOrganizerController.onViewRestored()
        }
        val layout: RelativeLayout = view.findViewById(R.id.main_content)
        mainContentLayout = layout
        // Only a first creation handles the launch intent here; the window gets it through
        // win.handleIntent below in every case.
        if (isFirstCreate) {
            handleIntent(intent)
        }
        val args = IntentArguments()
        try {
            args.parse(intent)
        } catch (e: YoActivityInputException) {
            Toast.makeText(activity, Lang.get("Landscape load error"), Toast.LENGTH_SHORT).show()
        }
        win = MainWindow(this, view)
        win.setMainContentLayout(layout)
        win.intentArgs = args
        win.onSplashHide.add(splashListener)
        win.onAppReady.add(afterAppReadyListener)
        win.handleIntent(intent)
        win.init()
        // The window's load task must exist after init; its finish eventually leads to onAppReady
        // and afterAppReady.
        checkNotNull(win.loadTask()).start()
        val activity = requireActivity()
        if (activity is MainActivity) {
            activity.onActivityEvent.add(activitySignalListener)
        }
        lastOrientation = requireContext().resources.configuration.orientation
        activity.volumeControlStream = AudioManager.STREAM_MUSIC
        hideSystemUiTimer = Timer(5000L, 1)
        hideSystemUiTimer.onTick.add(hideUiTimerListener)
        backStackController = BackStackController(win)
        val locationId = args.locationId
        // A location id from the intent becomes the back stack's root before the window shows
        // anything.
        if (locationId != null) {
            backStackController.changeRootLocation(locationId)
        }
        // Insets are tracked only in edge-to-edge mode; each new set is stored and applied, and
        // navigation bar contrast is turned off on API 29 and up.
        if (EdgeToEdge.isEnabled(requireContext())) {
            if (Build.VERSION.SDK_INT >= 29) {
                requireActivity().window.isNavigationBarContrastEnforced = false
            }
            ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
                windowInsets = insets
                applyWindowInsets()
                insets
            }
        }
        val endTime = Platform.currentTimeMillis()
        if (debugLogging) {
            DebugLog.log("MainFragment.onCreateView(), ms=" + (endTime - startTime))
        }
        return view
    }

    /**
     * Stops showing over the lock screen, cancels a consent load still running, and marks the
     * fragment disposed so queued callbacks that check isDisposed do nothing.
     */
    override fun onDestroy() {
        val activity = requireActivity()
        if (activity is MainActivity) {
            if (activity.isShownOverLockScreen()) {
                activity.clearShowOverLockScreen()
            }
        }
        val consentController = YoModel.ad.consentController as AndroidConsentController?
        consentController?.loadTask()?.cancel()
        setDisposed(true)
        if (debugLogging) {
            DebugLog.log("MainFragment.onDestroy()")
        }
        super.onDestroy()
    }

    /**
     * Marks the fragment disposed first. Without a window only the super call runs. Otherwise it
     * unhooks window and model listeners and disposes the controllers; the FPS view and the
     * options listener exist only if the app became ready.
     */
    override fun onDestroyView() {
        setDisposed(true)
        if (debugLogging) {
            DebugLog.log("MainFragment.onDestroyView()")
        }
        if (!::win.isInitialized) {
            super.onDestroyView()
            return
        }
        win.onSplashHide.remove(splashListener)
        win.onAppReady.remove(afterAppReadyListener)
        GeneralSettings.appDestroyTimestamp = TimeUtil.now()
        helpController.dispose()
        ongoingNotificationController?.dispose()
        ongoingNotificationController = null
        win.guideController.dispose()
        hintController?.dispose()
        hintController = null
        hideSystemUiTimer.onTick.remove(hideUiTimerListener)
        overflowMenuController.unregisterConfigListener()
        shareController.dispose()
        fiveStarDialogController.dispose()
        storeController?.dispose()
        storeController = null
        alarmController?.dispose()
        permissionUiController.dispose()
        activityResultController.dispose()
        statisticsController.dispose()
        if (isAppReady) {
            fpsViewController.dispose()
        }
        exitAdController.dispose()
        bannerController?.dispose()
        popupAdController?.dispose()
        subscriptionController?.unregister()
        subscriptionController = null
        updateController?.dispose()
        updateController = null
        if (isAppReady) {
            YoModel.options.onChange.remove(optionsChangeListener)
        }
        if (RunMode.isDebug) {
            val task = FileCache.cleanTask
            task.onStartSignal.remove(startListener)
            task.onFinishSignal.remove(finishListener)
        }
        val activity = requireActivity()
        if (activity is MainActivity) {
            activity.onActivityEvent.remove(activitySignalListener)
        }
        // The GL view is detached and unhooked only when GL is ready. With model listeners
        // attached, the window's thread controller is finished first and the main location is read
        // one last time.
        if (win.isGlReady()) {
            val scene = win.scene
            val glView = scene.glView
            val group: ViewGroup = requireView().findViewById<RelativeLayout>(R.id.main_content)
            glView.onTouch.remove(touchListener)
            glView.setOnKeyListener(null)
            group.removeView(glView)
            if (isListeningModel) {
                win.threadController.finish(true)
                val location = win.model.location
                mainLocationInfo = checkNotNull(location.mainInfo)
                location.onChange.remove(locationDeltaListener)
                scene.screen.topBar.backButton.onPress.remove(consumedEventListener)
            }
        }
        win.dispose()
        val task = loadTask
        if (task != null) {
            if (task.isRunning) {
                task.cancel()
            }
            loadTask = null
        }
        cancelValidateOngoingNotificationTask()
        backStackController.dispose()
        landscapeOrganizerController.onViewDestroyed()
        super.onDestroyView()
    }

    /**
     * Clears isPostResumed so later settings results wait. Before the app is ready only the window
     * hears the pause. After that the alarm pauses, the window pauses only when no native window
     * is open, and the HTTP cache is flushed.
     */
    override fun onPause() {
        super.onPause()
        if (debugLogging) {
            DebugLog.log("MainFragment.onPause()")
        }
        setPaused(true)
        isPostResumed = false
        if (!::win.isInitialized) {
            return
        }
        win.onPause()
        if (!isAppReady) {
            return
        }
        alarmController?.pauseAlarm()
        if (childWindowCount == 0) {
            onApplicationPause()
        }
        flushHttpCache()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Codes that permissionUiController does not own are ignored here.
        if (!permissionUiController.isOwnRequest(requestCode)) {
            return
        }
        permissionUiController.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Unpauses. The window resumes only when no native window was counted, and the decrement for a
     * closing activity comes after that check. Example: returning from settings with a count of 1
     * skips win.resume and leaves the count at 0.
     */
    override fun onResume() {
        if (debugLogging) {
            DebugLog.log("MainFragment.onResume(), childWindowCount=$childWindowCount, isChildWindowClosing=$isChildWindowClosing")
        }
        super.onResume()
        setPaused(false)
        if (!::win.isInitialized) {
            return
        }
        if (childWindowCount == 0) {
            win.resume()
        }
        if (isChildWindowClosing) {
            isChildWindowClosing = false
            childWindowCount--
        }
        updateSystemUi()
        win.onResume()
        if (isAppReady) {
            onAppResumed()
        }
        if (pendingShare) {
            pendingShare = false
            shareController.share()
        }
        updateController?.attachFinishListener()
    }

    /**
     * Only the camera output URI is saved, and only when a capture is pending.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val uri = lastTakePictureUri
        if (uri != null) {
            outState.putString("param_last_take_picture_uri", uri)
        }
    }

    /**
     * Subscribes to alarm starts and activates the monitor when alarms are supported. The session
     * is counted before onStartAfterAppReady, and after the host is ready radar data loads when
     * the remote config asks for it.
     */
    override fun onStart() {
        if (YoModel.isAlarmClockSupported) {
            val monitor = YoHost.getInstance().alarmMonitor
            monitor.onAlarmStarted.subscribe(alarmStartedListener)
            monitor.isActive = true
        }
        val startTime = System.currentTimeMillis()
        super.onStart()
        isStarted = true
        countActivitySession()
        if (isAppReady) {
            onStartAfterAppReady()
        }
        if (::win.isInitialized) {
            win.onStart()
        }
        RuConfigDownloadWorker.scheduleDownload()
        YoHost.getInstance().runWhenReady(object : MpRunnable {
            override fun run() {
                if (isDisposed()) {
                    return
                }
                if (YoModel.remoteConfig.getBoolean("radar_load_caps_on_main_window_open")) {
                    YoModel.radar.load()
                }
            }
        })
        val endTime = System.currentTimeMillis()
        if (debugLogging) {
            DebugLog.log("MainFragment.onStart(), ms=" + (endTime - startTime))
        }
    }

    /**
     * Records the stop time that countActivitySession compares against, stops alarm monitoring,
     * drops a pending alarm and stops a playing alarm.
     */
    override fun onStop() {
        GeneralSettings.activityStopTimestamp = TimeUtil.now()
        if (YoModel.isAlarmClockSupported) {
            val monitor = YoHost.getInstance().alarmMonitor
            monitor.isActive = false
            monitor.onAlarmStarted.unsubscribe(alarmStartedListener)
        }
        pendingAlarm = null
        if (debugLogging) {
            DebugLog.log("MainFragment.onStop()")
        }
        isStarted = false
        if (isAppReady) {
            onStopAfterAppReady()
        }
        if (::win.isInitialized) {
            win.onStop()
        }
        alarmController?.stopAlarmIfPlaying()
        super.onStop()
    }

    /**
     * The ongoing-notification check is started once the view exists and runs 5000 ms later.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startValidateOngoingNotificationTask()
    }

    fun hideProgress() {
        progressView.visibility = View.GONE
    }

    /**
     * Returns true when demo or screen saver mode was active; leaving that mode is queued on the
     * window's thread.
     */
    fun exitSpecialMode(): Boolean {
        if (RunMode.isDemoMode) {
            win.threadController.queue(object : MpRunnable {
                override fun run() {
                    win.demoModeController.exit()
                }
            })
            return true
        }
        if (RunMode.isScreenSaverMode) {
            win.threadController.queue(object : MpRunnable {
                override fun run() {
                    win.screenSaverController.exit()
                }
            })
            return true
        }
        return false
    }

    /**
     * Throws if GL is not ready. The count is lowered later in onResume, through
     * isChildWindowClosing, rather than here.
     */
    fun onAfterNativeActivityClosed() {
        Logger.info("onAfterNativeActivityClosed()")
        if (!win.isGlReady()) {
            throw RuntimeException("gl thread is not ready")
        }
        isChildWindowClosing = true
        win.onNativeWindowClosed()
    }

    /**
     * Throws if GL is not ready; a popup lowers childWindowCount at once, since no onResume
     * follows it.
     */
    fun onAfterNativePopupClosed() {
        Logger.info("onAfterNativePopupClosed()")
        if (!win.isGlReady()) {
            throw RuntimeException("gl thread is not ready")
        }
        childWindowCount--
        win.onNativeWindowClosed()
    }

    /**
     * Nothing is counted after disposal. Before the app is ready the count is only recorded, and
     * afterAppReady passes it on to the window.
     */
    fun onBeforeNativeWindowOpen() {
        Logger.info("onBeforeNativeWindowOpen()")
        if (isDisposed()) return
        childWindowCount++
        if (!isAppReady) return
        win.onNativeWindowOpen()
    }

    /**
     * Returns false before the app is ready. After that the first taker wins: alarm, visible test
     * panel, landscape editor, search, organizer fragment (popped), organizer controller, then the
     * window. A press the window leaves unhandled leads to onExit, and the method reports the
     * press as handled.
     */
    override fun onBackPressed(): Boolean {
        if (debugLogging) {
            DebugLog.log("MainFragment.onBackPressed()")
        }
        if (!isAppReady) {
            return false
        }
        if (alarmController?.onBackPressed() == true) {
            return true
        }
        val testFragment: Fragment? = childFragmentManager.findFragmentById(R.id.test_fragment_container)
        if (testFragment != null && testFragment.isVisible) {
            testController.toggle()
            return true
        }
        val editFragment = childFragmentManager.findFragmentById(R.id.landscape_edit_fragment) as? BackPressFragment
        if (editFragment != null && editFragment.onBackPressed()) {
            return true
        }
        val searchFragment = childFragmentManager.findFragmentById(R.id.location_search_fragment) as LocationSearchFragment?
        if (searchFragment != null && searchFragment.onBackPressed()) {
            return true
        }
        val fragmentManager = childFragmentManager
        val organizerFragment = fragmentManager.findFragmentById(R.id.landscape_organizer_container)
        if (organizerFragment != null && organizerFragment is OrganizerFragment) {
            fragmentManager.popBackStack()
            return true
        }
        if (landscapeOrganizerController.onBackPressed()) {
            return true
        }
        win.handleBackPressed { handled: Boolean ->
            if (!handled) {
                onExit()
            }
        }
        return true
    }

    /**
     * The queue the app window listens to: each fired command asks the window to apply changes.
     */
    fun getTaskQueue(): Notifier = commandQueue

    /**
     * The app window asks to close: the activity finishes.
     */
    fun close() {
        requireActivity().finish()
    }

    fun openPremium(returnTo: Int) {
        openSubscription(returnTo)
    }

    fun requestAppPermissions(permissions: Array<String>, callback: PermissionCallback) {
        askPermissions(permissions, callback)
    }

    /**
     * True only while the alarm controller exists and reports its service running.
     */
    override fun isRunning(): Boolean = alarmController?.isServiceRunning() == true

    override fun setAlarmRunning(running: Boolean) {
        setActive(running)
    }

    /**
     * Hands the alarm that started before the app was ready to the alarm controller.
     */
    override fun startAlarm() {
        val alarm = pendingAlarm ?: return
        pendingAlarm = null
        alarmController?.handleAlarmInstance(alarm)
    }

    /**
     * Holds the request code, result code and intent of a result that arrived before the app was
     * ready.
     */
    inner class PendingActivityResult(val requestCode: Int, val resultCode: Int, val intent: Intent?)

    companion object {
        /**
         * Switches on the debug logging that the lifecycle and intent paths check before writing.
         */
        @JvmField
        var debugLogging = false

        /**
         * Set by the host once the application is initialized.
         */
        @JvmField
        var isHostInitialized = false
    }
}
