/*
 * Runs the main screen. init builds the MainScene, puts its GL view at the bottom of the
 * fragment's content layout and creates the load task. That task waits for the host, then on the
 * GL thread selects the location and loads its landscape before signalling splash hide and app
 * ready. Location and landscape choices from intents, menus, the organizer and the wizard all end
 * in the scene's landscape loader, and a listener sets each loaded landscape on the landscape
 * host. Most scene work is posted to the GL thread controller, and answers meant for the UI go
 * back to the main thread; setMainContentLayout must come before init.
 */
package app.alarm

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import app.util.Logger
import app.util.compat.AndroidWindow
import core.RunMode
import guide.AndroidGuideController
import guide.GuideTour
import mainwindow.AboutController
import mainwindow.DemoModeController
import landscape.LandscapeClassLoadTask
import mainwindow.LandscapeLoader
import mainwindow.LandscapeUpdates
import yo.app.LandscapeWizardHost
import yo.lib.mp.window.edit.EditLandscapeController
import navigation.LandscapeNavigator.WizardListener
import yo.lib.mp.model.landscape.GeoLandscapeBinding
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import mainwindow.MainScene
import mainwindow.OfferFactory
import mainwindow.RadarController
import mainwindow.ScreenSaverController
import mainwindow.WindowEngine
import mainwindow.WindowModel
import navigation.LandscapeNavigator
import permissions.PermissionCallback
import saf.SafSupport
import yo.lib.mp.model.landscapeStorage
import mainwindow.ShotsController
import mainwindow.VideoCaptureController
import android.app.Activity
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.task.Task
import rs.lib.mp.task.ThreadTask
import rs.lib.mp.thread.GlThreadController
import rs.lib.mp.thread.Threads
import ui.StorageFolderController
import ui.StorageReason
import yo.activity.YoActivityInputException
import yo.app.view.ads.AndroidSimpleNativePopupAdController
import yo.lib.mp.model.ad.NativePopupAdController
import yo.host.YoHost
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.ui.LandscapeOrganizerResult
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationInfoDownloadTask
import yo.lib.mp.model.location.ServerLocationInfoRequest
import yo.lib.mp.model.storage.YoStorage

/**
 * The main window: the landscape scene in the fragment's content layout, run on the window's GL
 * thread. Closing, premium and permission requests go to the hosting MainFragment.
 */
class MainWindow(private val mainFragment: MainFragment, view: View) : AndroidWindow(mainFragment.requireActivity(), view, "main"), AppPanelController {
    /**
     * Dispatched when the splash screen may be hidden: the first frame is ready.
     */
    @JvmField
    val onSplashHide = Signal<Any?>()

    /**
     * Dispatched once the app is loaded and the window shows the landscape.
     */
    @JvmField
    val onAppReady = Signal<Any?>()

    /**
     * What the launching intent asked for; read when the window opens.
     */
    var intentArgs: IntentArguments? = null

    val threadController: GlThreadController
        get() = getGlThreadController()

    /**
     * lateinit: reading it before init throws, which is why callers test isInitialized first.
     */
    lateinit var scene: MainScene
        private set

    /**
     * Set last in init, so every member init creates is ready once this is true; the methods that
     * touch the scene check it first.
     */
    var isInitialized = false
        private set

    private var mainContentLayout: RelativeLayout? = null
    private var childWindowCount = 0

    /**
     * The window's location and the moment shown there.
     */
    @JvmField
    val model = WindowModel(YoModel.locationManager)

    @get:JvmName("guideControllerField")
    val guideController = AndroidGuideController(this)

    /**
     * The tour through the window; runs only when started (the test controller starts its own).
     */
    val tour = GuideTour(guideController)

    /**
     * Makes a landscape from a photo, and edits the landscape shown.
     */
    val editLandscapeController = EditLandscapeController(this)

    /**
     * Created on first use, with the edit controller attached so the wizard reports to it.
     */
    private val wizardHost by lazy { LandscapeWizardHost(this).also { it.controller = editLandscapeController } }

    override fun getPlatformUi(): LandscapeWizardHost = wizardHost

    val aboutController = AboutController(mainFragment)

    val demoModeController = DemoModeController(this)

    val screenSaverController = ScreenSaverController(this)

    private val radarController = RadarController(this, mainFragment)

    /**
     * Null until init; once set, it also makes handleIntent ignore later intents.
     */
    private var loadTask: Task? = null

    private lateinit var engine: WindowEngine

    private var isGlPaused = false

    private lateinit var landscapeUpdates: LandscapeUpdates

    /**
     * Load results may come wrapped in a ThreadTask, so the inner task is unwrapped first; only a
     * class load task whose landscape is set, has info and is not disposed replaces the landscape
     * on show.
     */
    private val landscapeLoadedListener: (LandscapeLoader.LoadEvent) -> Unit = { e ->
        val task = (e.task as? ThreadTask)?.getTask() ?: e.task
        if (task is LandscapeClassLoadTask && task.isLandscapeSet() && task.landscape.info != null && !task.landscape.isDisposed()) {
            scene.getLandscapeHost().getLandscape().setLandscape(task.landscape)
        }
        if (e.continueWhenLoaded) {
            // continueWhenLoaded also sends the window back to its regular mode, even when the
            // landscape was not set.
            returnToMain()
        }
    }

    init {
        // Registers the fragment with the base window, so requestClose, openPremium and
        // requestPermissions can cast it back to MainFragment.
        setFragment(mainFragment)
    }

    fun setMainContentLayout(layout: RelativeLayout) {
        mainContentLayout = layout
    }

    /**
     * Builds the scene and puts its view in the main content layout.
     */
    fun init() {
        // A second init throws, and so does init before setMainContentLayout.
        check(!isInitialized) { "MainWindow already initialized" }
        val layout = checkNotNull(mainContentLayout) { "main content layout missing" }
        val s = MainScene(getContext(), MpPixiRenderer(threadController), model.momentModel)
        scene = s
        setRoot(s)
        // The main view must exist before createControls, which receives it.
        app.App.get().mainView = mainwindow.WindowView(this, mainFragment)
        s.screen.createControls(app.App.get().mainView, model.momentModel, model.location)
        // Index 0 puts the GL view beneath the layout's other children, filling the layout in both
        // directions.
        layout.addView(s.glView, 0, RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        s.landscapeLoader.onLoaded.add(landscapeLoadedListener)
        landscapeUpdates = LandscapeUpdates(s.landscapeLoader, threadController)
        engine = WindowEngine(model.location, s)
        loadTask = WindowLoadTask()
        // Marked last, so a throw above leaves the window uninitialized.
        isInitialized = true
    }

    /**
     * The task that opens the window: it waits for the host, shows the location the intent asked
     * for (or the selected one) with its landscape, then hides the splash and tells the app is
     * ready. Null before [init].
     */
    fun loadTask(): Task? = loadTask

    /**
     * Takes the arguments of the intent the window opens with. Once the window is loaded the
     * fragment applies the arguments of new intents itself.
     */
    fun handleIntent(intent: Intent) {
        // After init the load task exists and the intent is ignored; only the first intent before
        // init is kept.
        if (loadTask != null || intentArgs != null) return
        val args = IntentArguments()
        try {
            args.parse(intent)
        } catch (e: YoActivityInputException) {
            // Bad arguments are logged and dropped, so the window opens at the selected location
            // instead.
            Logger.warn("MainWindow", "intent arguments skipped: " + e.message)
            return
        }
        intentArgs = args
    }

    /**
     * A user interaction with the activity; it ends the screen saver.
     */
    fun onActivityEvent() {
        // Posted to the GL thread; outside screen saver mode, the event is ignored.
        if (RunMode.isScreenSaverMode) {
            threadController.post { screenSaverController.exit() }
        }
    }

    /**
     * The activity paused: the GL surface goes, so GL objects are made again on the next one.
     */
    fun onPause() {
        // Repeated pauses without a resume act only once.
        if (isGlPaused) return
        isGlPaused = true
        if (isGlReady()) {
            // The renderer is captured before posting, and the drop is announced only while the GL
            // thread still takes work.
            val renderer = scene.renderer
            threadController.post { renderer.onSurfaceDropped.dispatch(null) }
        }
    }

    /**
     * The app went to the background: the landscape stops playing (its life and its sounds) until
     * [resume].
     */
    override fun pause() {
        super.pause()
        // Guarded because the scene is lateinit and pause may come before init.
        if (isInitialized) scene.getLandscapeHost().getLandscape().setPlay(false)
    }

    override fun resume() {
        // Play resumes before the base resume, the reverse of the order in pause.
        if (isInitialized) scene.getLandscapeHost().getLandscape().setPlay(true)
        super.resume()
    }

    /**
     * The activity resumed: the renderer takes the size of the GL view again, and the landscape on
     * show is loaded again from its folder when an editor saved it meanwhile (its info's
     * reloadPending).
     */
    fun onResume() {
        // Runs on every resume, paused or not, so a landscape saved by an editor in the meantime
        // is loaded again.
        if (isInitialized) threadController.post {
            val shown = scene.getLandscapeHost().getLandscape().getInfo()
            if (shown?.reloadPending == true) scene.landscapeLoader.load(createLandscapeLoadTask(shown.id), false)
        }
        if (!isGlPaused) return
        isGlPaused = false
        if (isGlReady()) {
            val view = scene.glView
            val renderer = scene.renderer
            threadController.post {
                // A view not yet measured has zero size, which is not passed on to the renderer.
                if (view.width > 0 && view.height > 0) {
                    renderer.setSize(view.width.toFloat(), view.height.toFloat())
                }
            }
        }
    }

    /**
     * The system bars cover the window's top and bottom. The top bar moves below the status bar;
     * the bottom inset is kept by the fragment's main container.
     */
    fun setBarsPadding(top: Int, bottom: Int) {
        // Does nothing before init, since the top bar belongs to the scene.
        if (!isInitialized) return
        val topBar = scene.screen.topBar
        threadController.post { topBar.y = top.toFloat() }
    }

    /**
     * Back goes to the window first: it leaves the landscape editing mode or folds the weather
     * panel. [callback] is told on the main thread whether back was taken.
     */
    fun handleBackPressed(callback: (Boolean) -> Unit) {
        threadController.post {
            var handled = false
            // Leaving a non-regular mode takes precedence over the weather panel, so one back
            // press does only one of the two.
            if (getMode() != LandscapeNavigator.Mode.REGULAR) {
                setMode(LandscapeNavigator.Mode.REGULAR)
                handled = true
            } else if (isInitialized && scene.screen.weatherPanel.isExpanded()) {
                scene.screen.weatherPanel.collapse()
                handled = true
            }
            // The answer is posted to the main thread, so callback never runs on the GL thread.
            Threads.mainThread().post { callback(handled) }
        }
    }

    /**
     * The window goes back to its main view: the landscape, not the editor.
     */
    fun returnToMain() {
        if (getMode() != LandscapeNavigator.Mode.REGULAR) {
            setMode(LandscapeNavigator.Mode.REGULAR)
        }
    }

    fun openLandscapeOrganizer() {
        // The picked landscape comes back through onLandscapeOrganizerResult.
        mainFragment.landscapeOrganizerController.openLandscapeOrganizer(null, ::onLandscapeOrganizerResult)
    }

    /**
     * The landscape picked in the organizer becomes the landscape of the window's location.
     */
    private fun onLandscapeOrganizerResult(result: LandscapeOrganizerResult) {
        // A result without a landscape id changes nothing; otherwise the landscape is bound to the
        // location on the GL thread.
        val landscapeId = result.landscapeId ?: return
        threadController.post { selectLandscape(landscapeId, true) }
    }

    /**
     * The landscapes screen is the landscape organizer.
     */
    fun openLandscapes() {
        openLandscapeOrganizer()
    }

    /**
     * Shows the location; with addToRecents it goes to the front of the recent locations.
     */
    fun selectLocation(locationId: String, addToRecents: Boolean) {
        // Example: if the info for an id is not in the collection, it is fetched first, and this
        // method runs again with the same arguments once it arrives.
        val id = LocationId.normalizeId(locationId)
        val manager = model.location.locationManager
        // The check uses the manager's resolved id, while the selection below uses the normalized
        // id itself.
        if (LocationInfoCollection.getOrNull(manager.resolveId(id)) == null) {
            loadLocationInfo(id, addToRecents)
            return
        }
        manager.selectLocation(id, addToRecents)
        // apply commits the manager's change before the window model follows it.
        manager.apply()
        model.location.select(id)
        // A location without a landscape id keeps the current landscape.
        val landscapeId = model.location.mainInfo?.landscapeId ?: return
        if (isInitialized) {
            scene.landscapeLoader.load(createLandscapeLoadTask(landscapeId), true)
        }
    }

    /**
     * A location picked before its info was known (a search result): the info comes from the
     * location server, and the location is shown then.
     */
    private fun loadLocationInfo(locationId: String, addToRecents: Boolean) {
        val request = ServerLocationInfoRequest(locationId)
        request.clientItem = "MainWindow"
        val task = LocationInfoDownloadTask(request)
        // Runs once; a failed download gives no info, and the location is not shown.
        task.onFinishSignal.addOnce {
            val info = task.info ?: return@addOnce
            LocationInfoCollection.put(info)
            // an answer under another id would ask again and again
            if (LocationInfoCollection.getOrNull(locationId) == null) return@addOnce
            // The retry goes through selectLocation on the GL thread, which now finds the info.
            threadController.post { selectLocation(locationId, addToRecents) }
        }
        task.start()
    }

    /**
     * Shows the landscape; with the reason "location" it becomes the landscape of the window's
     * location.
     */
    fun selectLandscape(landscapeId: String, reason: String) {
        Logger.info("MainWindow", "selectLandscape: $landscapeId, reason=$reason")
        // Any other reason, such as window, only changes what is shown; the location's landscape
        // id stays as it is.
        if (reason == "location") {
            val info = model.location.mainInfo
            if (info != null) {
                info.landscapeId = landscapeId
                val manager = model.location.locationManager
                manager.invalidate()
                manager.apply()
            }
        }
        // Before init the binding still happens, but nothing is loaded.
        if (isInitialized) {
            scene.landscapeLoader.load(createLandscapeLoadTask(landscapeId), true)
        }
    }

    /**
     * Shows the landscape; with bindToLocation it becomes the landscape of the window's location.
     */
    fun selectLandscape(landscapeId: String, bindToLocation: Boolean) {
        selectLandscape(landscapeId, if (bindToLocation) "location" else "window")
    }

    /**
     * Opens the landscape organizer at the landscape; the extras tell the organizer how to show it
     * (for one, "extra_scroll_to_middle").
     */
    fun openLandscapeWithExtras(landscapeId: String, extras: Map<String, Any>) {
        val bundle = Bundle()
        for ((key, value) in extras) {
            // Booleans, ints and longs keep their type; any other value is stored as its toString.
            when (value) {
                is Boolean -> bundle.putBoolean(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                else -> bundle.putString(key, value.toString())
            }
        }
        // A caller's own scroll target wins; otherwise the organizer scrolls to this landscape.
        // Example: extras holding only extra_scroll_to_middle true get extra_scroll_to_landscape
        // set to landscapeId.
        if (!bundle.containsKey("extra_scroll_to_landscape")) {
            bundle.putString("extra_scroll_to_landscape", landscapeId)
        }
        mainFragment.landscapeOrganizerController.openLandscapeOrganizer(bundle, ::onLandscapeOrganizerResult)
    }

    fun getGuideController(): AndroidGuideController = guideController

    /**
     * Callbacks run once the landscape is up to date.
     */
    fun getLandscapeUpdates(): LandscapeUpdates = landscapeUpdates

    fun createLandscapeLoadTask(landscapeId: String): Task {
        // the load reads the landscape's folder, so what an editor saved is read now
        LandscapeInfoCollection.getOrNull(landscapeId)?.reloadPending = false
        // Needs the scene, so it throws before init.
        return LandscapeClassLoadTask(scene.landscapeContext, landscapeId)
    }

    /**
     * Offers to pick the folder the landscapes are saved in, when storage access is supported and
     * no folder is picked yet.
     */
    override fun initLandscapeStorage() = suggestSafStorage()

    override fun openSettings() = mainFragment.openOptionsActivity()

    fun suggestSafStorage() {
        // Does nothing without storage access support or once the landscape storage is set up.
        if (!SafSupport.isAvailable() || YoStorage.landscapeStorage.isInitialized) return
        val controller = StorageFolderController(mainFragment, mainFragment.activityResultController)
        controller.request(StorageReason.SAVE_LANDSCAPE)
    }

    fun getRadarController(): RadarController = radarController

    private val shotsController = ShotsController()

    private val videoCaptureController = VideoCaptureController()

    fun getShotsController(): ShotsController = shotsController

    fun getVideoCaptureController(): VideoCaptureController = videoCaptureController

    override val activity: Activity
        get() = mainFragment.requireActivity()

    /**
     * The surprise scenes play in the landscape, which the plain renderer does not draw.
     */
    override fun openSurprise(id: String) {
        // Only logs; nothing is opened.
        Logger.info("MainWindow.openSurprise(), id=$id: not drawn by the plain renderer")
    }

    override fun openFootball() {
        openSurprise("football")
    }

    override fun createSplashAdController(): NativePopupAdController = AndroidSimpleNativePopupAdController(mainFragment)

    override fun createOfferFactory(): OfferFactory = OfferFactory(getContext())

    /**
     * The window follows the location selected in the location manager and shows its landscape.
     */
    override fun refresh(force: Boolean) {
        // Example: if the selected id equals the shown id and force is false, it stops here; with
        // force true, it selects the location and reloads its landscape anyway.
        super.refresh(force)
        // With no selected location, the window stays as it is.
        val id = model.location.locationManager.selectedId ?: return
        if (!force && id == model.location.mainId) return
        model.location.select(id)
        val landscapeId = model.location.mainInfo?.landscapeId ?: return
        if (isInitialized) {
            scene.landscapeLoader.load(createLandscapeLoadTask(landscapeId), true)
        }
    }

    fun getLocationModel(): WindowModel = model

    override fun getModel(): WindowModel = model

    /**
     * The landscape the editor opened is loaded again when it changed (the editor saved it); the
     * load of the window's landscape otherwise.
     */
    override fun getLandscapeOpenTask(): Task? {
        val editedId = editLandscapeController.openedLandscapeId
        // The changed flag is cleared before loading, so the same edit is loaded once.
        if (isLandscapeChanged() && editedId != null) {
            setLandscapeChanged(false)
            scene.landscapeLoader.load(createLandscapeLoadTask(editedId), false)
        }
        // Returns the loader's current task, which is the reload just started when there was one.
        return scene.landscapeLoader.getTask()
    }

    /**
     * The end of the wizard returns the window to its regular mode.
     */
    private val wizardListener = WizardListener { returnToMain() }

    override fun getWizardListener(): WizardListener = wizardListener

    /**
     * The wizard's new landscape is listed and shown; bound to a location, it becomes that
     * location's landscape.
     */
    override fun onLandscapeCreated(landscapeId: String, binding: GeoLandscapeBinding) {
        // A landscape not yet listed gets a new info whose local path is its id; apply is called
        // on the info either way.
        val info = LandscapeInfoCollection.getOrNull(landscapeId) ?: LandscapeInfo(landscapeId).also { it.setLocalPath(landscapeId) }
        info.apply()
        // The landscape is bound to the location only when the binding names one.
        selectLandscape(landscapeId, binding.locationId != null)
    }

    fun getEngine(): WindowEngine = engine

    /**
     * The window's UI: the scene with its stage.
     */
    fun getUiController(): MainScene = scene

    private inner class WindowLoadTask : Task() {
        /**
         * Waits for the host to load, then continues on the GL thread; the task keeps running
         * until the landscape load started in onHostReady ends.
         */
        override fun doStart() {
            // the window's model and landscape live on its GL thread
            YoHost.getInstance().load { threadController.post { onHostReady() } }
        }

        private fun onHostReady() {
            // A task cancelled while the host loaded stops here.
            if (!isRunning) return
            val manager = model.location.locationManager
            val args = intentArgs
            // Example: with no intent location and no selection, the home location is shown.
            val id = args?.locationId ?: manager.selectedId ?: LocationId.HOME
            model.location.select(id)
            // A location without its own landscape falls back to the default landscape.
            val landscapeId = model.location.mainInfo?.landscapeId ?: YoModel.landscapeManager.defaultLandscapeId
            val task = createLandscapeLoadTask(landscapeId)
            task.onFinishSignal.addOnce {
                // Finishes only while the task is still running, so a cancel during the load is
                // respected.
                if (isRunning) done()
            }
            scene.landscapeLoader.load(task, false)
        }

        override fun doFinish(e: rs.lib.mp.task.TaskEvent) {
            // A failed or disposed load hides no splash; otherwise splash hide is dispatched
            // before app ready.
            if (!isSuccess || isDisposed()) return
            onSplashHide.dispatch(null)
            onAppReady.dispatch(null)
        }
    }

    /**
     * The scene is built and its thread still takes work.
     */
    fun isGlReady(): Boolean = isInitialized && isGlThreadReady()

    /**
     * The number of native windows open over this one.
     */
    fun setChildWindowCount(count: Int) {
        childWindowCount = count
    }

    override fun requestClose() {
        // Once the window is disposed, close requests are ignored.
        if (isDisposed()) return
        (getFragment() as MainFragment).close()
    }

    override fun openPremium(i: Int) {
        (getFragment() as MainFragment).openPremium(i)
    }

    override fun requestPermissions(permissions: Array<String>, callback: PermissionCallback) {
        (getFragment() as MainFragment).requestAppPermissions(permissions, callback)
    }

    override fun dispose() {
        // A running load is cancelled first, so onHostReady and its finish stop short.
        loadTask?.let { if (it.isRunning) it.cancel() }
        guideController.disposeDialog()
        if (tour.isStarted) {
            tour.dispose()
        }
        // Scene resources exist only after init; the listener is removed before the scene is
        // disposed.
        if (isInitialized) {
            scene.landscapeLoader.onLoaded.remove(landscapeLoadedListener)
            landscapeUpdates.dispose()
            mainContentLayout?.removeView(scene.glView)
            scene.dispose()
        }
        disposeSplashAdController()
        model.dispose()
        onSplashHide.dispose()
        onAppReady.dispose()
        // The base window is disposed last, after the signals.
        super.dispose()
    }
}
