/*
 * Drives the landscape editor and the photo landscape wizard. It holds one current page at a time
 * and moves between pages on next, back and done events. While running, it puts a next button and
 * a message label in the screen's bottom container. Entry is through editPage or startWizard,
 * which set the page and call start; finish removes the widgets and reports completion to the
 * stored callback. Page and flag changes run on the main thread, while screen and widget changes
 * are posted to the GL thread, and saves and deletes go through a queue that runs one disk task at
 * a time.
 */
package yo.lib.mp.window.edit

import mainwindow.MainScreen
import app.util.Logger
import app.util.getMainThreadPool
import report.ErrorReporter
import f8.Layout
import layout.LinearLayout
import photo.PhotoLandscape
import photo.PhotoLandscapeView
import he.LandscapeWizardBase.PhotoSource
import navigation.LandscapeNavigator
import landscape.Landscape
import controls.TextButton
import i18n.Localizer
import rs.lib.mp.RsError
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.pixi.Point2
import rs.lib.mp.pixi.Point3
import rs.lib.mp.task.ManualTask
import rs.lib.mp.task.Task
import rs.lib.mp.thread.GlThreadController
import rs.lib.mp.ui.AlignedBox
import image.ImageData
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.GeoLandscapeBinding
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.model.landscape.SaveLandscapeToFolderTask

class EditLandscapeController (val win: LandscapeNavigator) {
    /**
     * Receives isComplete once when finish runs and is then cleared, so the same callback is never
     * called twice.
     */
    private var callback: ((Boolean) -> Unit)? = null
    /**
     * The disk task now running; while it is non-null, checkNextDiskOperation starts nothing else.
     */
    internal var currentDiskTask: Task? = null
    lateinit var firstPage: Page
    lateinit var hContainer: AlignedBox
    var imageSource: PhotoSource? = null
    private var isComplete: Boolean = false
    /**
     * Set by dispose before finish; posted main and GL blocks that check it return early, so no
     * widget work happens after teardown starts.
     */
    var isDisposing: Boolean = false
    var isOpen: Boolean = false
    private var isRunning: Boolean = false
    var isWizardMode: Boolean = false
    var landscapeId: String? = null
    private var lastDeletedLandscapeId: String? = null
    var maskPng: ImageData? = null
    /**
     * Bottom container layout saved in start's GL block and put back in finish's GL block.
     */
    private lateinit var oldBottomContainerLayout: Layout
    var openedLandscapeId: String? = null
        private set
    private var page: Page? = null
    /**
     * Page held while the window is paused; onResume starts it, and setPage throws while it is
     * held.
     */
    private var pendingPage: Page? = null
    private var pendingSaveTask: SaveLandscapeToFolderTask? = null
    var photoJpg: ImageData? = null
    /**
     * Page to return to from a page opened by pushPage; only one level is kept, so a second push
     * overwrites it.
     */
    private var popPage: Page? = null
    var waitScreenManualTask: ManualTask? = null
    val onTitleChange = EventDispatcher<Event>()
    /**
     * Deletes waiting for the disk queue, run in insertion order after any pending save.
     */
    private val deleteTasks = ArrayList<Task>()
    /**
     * Pages left through openWizardNextPage, newest last; onBackAction pops from the end. Pages
     * shown by pushPage or by going back are not added.
     */
    private val wizardPageStack = ArrayList<Page>()

    private val nextButton: TextButton by  lazy {
        val b = TextButton()
        b.name = "action-button"
        b.initialize()
        // Width floor of 120 dp, for example 360 px at a dp scale of 3.
        b.minWidth = win.getGlRoot().getStage().getUiManager().getDpScale() * 120f
        b
    }

    val messageLabel: TextButton by lazy {
        val l = TextButton()
        l.name = "message-label"
        l.initialize()
        l
    }

    val skyCutoutPage: NativeSkyCutoutPage by lazy { NativeSkyCutoutPage() }

    val horizonPage: HorizonPage by lazy { HorizonPage() }

    val skyEdgePage: SkyEdgePage by lazy { SkyEdgePage() }

    val panPage: PanPage by lazy { PanPage() }

    val previewPage: PreviewPage by lazy { PreviewPage() }

    private val glThreadController: GlThreadController
        get() = win.getGlThreadController()

    private val landscape: Landscape
        get() = screen.getLandscape()

    val screen: MainScreen
        get() = win.getGlRoot().getScreen()

    /**
     * Wizard order: first page, then sky cutout, then sky edge when a mask exists or straight to
     * pan when it does not; pan has no successor. Null makes the next action call done and makes
     * updateNextButton show Finish. Outside wizard mode it is always null.
     */
    private val nextWizardPage: Page?
        get() {
            if (!isWizardMode) {
                return null
            }
            return when (page) {
                firstPage -> skyCutoutPage
                skyCutoutPage -> if (maskPng != null) skyEdgePage else panPage
                horizonPage -> skyEdgePage
                skyEdgePage -> panPage
                else -> null
            }
        }

    val glTitle: String?
        get() {
            // Only GL pages supply a title; other pages and no page give null.
            val page = page as? GlPage
            return page?.title
        }

    /**
     * With no page, the title and the up button default to shown.
     */
    val showTitle: Boolean
        get() = page?.showTitle ?: true


    val showUpButton: Boolean
        get() = page?.showUpButton ?: true

    /**
     * The wizard's landscape, opened or only saved with its photo, is deleted and forgotten. The
     * ids are cleared after queuing the delete, so a second discard is a no-op. The navigator is
     * told the landscape set changed.
     */
    private fun discardCurrentLandscape() {
        val today = YoModel.landscapeDiskRepository
        // An opened landscape id wins over the plain one; with neither, there is nothing to
        // delete.
        val removeLandscapeId = openedLandscapeId ?: landscapeId
        if (removeLandscapeId == null) return
        Logger.info("MelvaDex.Wizard","deleting:  landscape $landscapeId")
        val task = today.deleteLandscape(removeLandscapeId)
        deleteTasks.add(task)
        // The delete starts now only if no other disk task runs; otherwise it waits in
        // deleteTasks.
        checkNextDiskOperation()
        LandscapeInfoCollection.remove(removeLandscapeId)
        openedLandscapeId = null
        landscapeId = null
        win.setLandscapeChanged(true)
    }

    private fun done() {
        // Set before finish, so the callback receives true.
        isComplete = true
        Logger.info("MelvaDex.Wizard", "done: isWizardMode=" + isWizardMode)
        if (isWizardMode) {
            // The geo binding for the model's resolved location goes with the new id;
            // requireLandscapeId throws if no landscape id is set by now.
            val options = GeoLandscapeBinding.read(win.getModel().location.resolvedId)
            win.onLandscapeCreated(requireLandscapeId(), options)
        }
        win.getWizardListener().onComplete()
        finish()
    }

    /**
     * Runs on the GL thread. It reads the landscape, detects a horizon when the view manifest has
     * none, and decides whether a default orientation is needed. It then posts the manifest
     * changes to the main thread and applies them only if something changed. Throughout, -1 means
     * no horizon.
     */
    private fun glAutoHorizonAndPan() {
        val landscapeInfo = landscape.getInfo()
        val manifest = landscapeInfo.manifest
        val viewManifest = landscapeInfo.defaultView.manifest
        val orientation = landscape.getOrientation()
        val orientationInfo = manifest.getOrientationInfo(orientation)
        var newOrientationInfo: LandscapeManifest.OrientationInfo? = null
        var autoHorizonLevel = -1
        Logger.debug("viewManifest.horizonLevel=" + viewManifest.horizonLevel)
        if ((viewManifest.horizonLevel ?: -1) == -1) {
            autoHorizonLevel = this.glDetectHorizonLevel()
            Logger.debug("autoHorizonLevel=" + autoHorizonLevel)
        }
        // A new orientation is made only when the manifest has none for the current orientation.
        if (orientationInfo == null) {
            val cornerShift = landscape.view.getPixelScale()
            val scale = screen.width / landscape.view.getContentWidth()
            var horizon = viewManifest.horizonLevel ?: -1
            if (horizon == -1) {
                horizon = autoHorizonLevel
            }
            if (horizon != -1) {
                // Screen y of the horizon with the content fitted to screen width and
                // bottom-aligned. Screen 500 by 1000, content 1000 by 800, pixel scale 1, horizon
                // 100: scale 0.5, y = 1000 - 400 + 50 = 650, fraction 0.65, so nothing is made.
                // Content 1000 by 2400: y = 1000 - 1200 + 50 = -150, so an orientation pivoted at
                // half the content height is made.
                val y = screen.height - landscape.view.getContentHeight() * scale + horizon.toFloat() * cornerShift * scale
                val fraction = y / screen.height
                if (y < 0.0f || fraction < 0.2) {
                    val createdInfo = LandscapeManifest.OrientationInfo()
                    createdInfo.setUndisclosedSize(Point2(landscape.view.getContentWidth(), landscape.view.getContentHeight()))
                    createdInfo.setPivot(Point3(0.0f, landscape.view.getContentHeight() * 0.5f))
                    newOrientationInfo = createdInfo
                }
            }
        }
        getMainThreadPool().post {
            var wasModified = false
            if (autoHorizonLevel != -1) {
                viewManifest.modifySealed {
                    viewManifest.horizonLevel = autoHorizonLevel
                    Logger.debug("horizonLevel modified, new value=" + viewManifest.horizonLevel)
                }
                wasModified = true
            }
            val newInfo = newOrientationInfo
            if (newInfo != null) {
                manifest.modifySealed { manifest.setOrientationInfo(orientation, newInfo) }
                wasModified = true
            }
            Logger.debug("wasModified=" + wasModified)
            if (wasModified) {
                Logger.debug("updating horizon")
                val info = landscapeInfo.mainInfo
                // Flags the manifest in the delta so that apply publishes the manifest change.
                info.requestDelta().manifest = true
                info.apply()
            }
        }
    }

    /**
     * Returns -1 unless the view is a photo view whose mask has pixels. It samples columns, scans
     * each from five rows above the bottom upward, and keeps the lowest row holding a pixel equal
     * to -1. After a hit, later columns scan only rows below the current result, so the result can
     * only move down. Example: height 100, first column hits row 40, next column scans rows 94
     * down to 41 and hits 60, so 60 stands unless a later column finds a lower row.
     */
    private fun glDetectHorizonLevel(): Int {
        val view = landscape.view
        if (view !is PhotoLandscapeView) {
            return -1
        }
        val photoView = view
        val mask = photoView.getMask()
        if (mask == null) {
            return -1
        }
        val bitMask = mask.getPixels()
        if (bitMask == null) {
            return -1
        }
        val width = mask.getWidth()
        val height = mask.getHeight()
        Logger.debug("glDetectHorizonLevel(), mask=" + photoView.getMask() + ", view=" + view + ", width=" + width + ", height=" + height)
        // The step is one tenth of the width, so about ten columns are sampled. With width 1000
        // the columns are x = 0, 100, …, 900. If width is below 10 the step is kept at 1, so the
        // outer loop always advances.
        val count = (width / 10).coerceAtLeast(1)
        var x = 0
        var result = -1
        var y = 0
        var count2 = 0
        // Scan columns from the bottom up until a sky pixel is met
        while (x < width) {
            var i = height - 1 - 5
            // Lower bound of this column's scan: the row just below the last hit, or row 1 before
            // any hit. When it lies below the start row, the column is skipped.
            val j = y + 1
            if (j <= i) {
                while (true) {
                    count2++
                    val index = x + width * i
                    if (index < 0) {
                        throw IllegalStateException("index < 0 unexpectedly, index=" + index)
                    }
                    if (bitMask[index].toInt() == -1) {
                        Logger.debug("result, y=" + i)
                        result = i
                        y = i
                        break
                    } else if (result != 0 && result == i) {
                        Logger.debug("break because of y match, y=" + i)
                        break
                    } else if (i == j) {
                        break
                    } else {
                        i--
                    }
                }
            }
            x += count
            Logger.debug("x=" + x)
        }
        Logger.debug("iterations count=$count2")
        // count2 counts every pixel read over all columns; above 12 times the height, the mask
        // size is reported and an exception is thrown.
        if (count2 > 12 * height) {
            ErrorReporter.setCustomKey("width", width)
            ErrorReporter.setCustomKey("height", height)
            throw IllegalStateException("Too many iterations > " + 12 * height)
        }
        return result
    }

    /**
     * The page captured here is the one notified, and only while its GL part runs, even if the
     * current page changes before the block runs.
     */
    private fun onAfterScreenLayout(event: Event?) {
        val page = page as? GlPage ?: return
        glThreadController.post {
            if (isDisposing) return@post
            if (page.isGlRunning) {
                page.onAfterScreenLayout()
            }
        }
    }

    /**
     * Any open or photo-load error is thrown here. Without one, auto horizon runs on the calling
     * GL thread and the callback is posted to the main thread.
     */
    private fun onLandscapeReady(callback: () -> Unit, e: RsError?) {
        Logger.debug("openLandscape.onLandscapeReady(), error=" + e)
        if (e != null) throw IllegalStateException(e.internalMessage)
        glAutoHorizonAndPan()
        getMainThreadPool().post { callback() }
    }

    /**
     * Moves the button event to the main thread, where page changes must run.
     */
    private fun onNextButtonAction(event: Event?) {
        getMainThreadPool().post {
            if (isDisposing) return@post
            onNextOrFinishAction()
        }
    }

    /**
     * A pushed page is closed first. In wizard mode the next page opens; otherwise, or after the
     * last wizard page, done ends the session.
     */
    private fun onNextOrFinishAction() {
        getMainThreadPool().checkThread()
        Logger.debug("onNextOrFinishAction(), page=$page")
        Logger.info("MelvaDex.Wizard", "onNextOrFinishAction: $page")
        val pop = popPage
        if (pop != null) {
            setPage(pop)
            popPage = null
            return
        }
        val nextPage = nextWizardPage
        Logger.debug("nextPage=$nextPage")
        Logger.info("MelvaDex.Wizard", "next page $nextPage")
        if (nextPage == null) {
            done()
            return
        }
        openWizardNextPage(nextPage)
    }

    /**
     * A page reporting done acts like a press of the next button.
     */
    private fun onPageDone(e: Any?) {
        onNextOrFinishAction()
    }

    private fun onResume(e: Any?) {
        Logger.debug("EditLandscapeController.onResume()")
        // The listener is one-shot and is removed on the first resume.
        win.onResumeSignal.remove(::onResume)
        check(!win.isPaused())
        val pendingPage = pendingPage ?: throw IllegalStateException("Required value was null.")
        this.pendingPage = null
        startPage(pendingPage)
    }

    /**
     * Only this path stacks the page being left, which is what back later returns to.
     */
    private fun openWizardNextPage(page: Page) {
        val currentPage = this.page
        if (currentPage != null) {
            wizardPageStack.add(currentPage)
        }
        setPage(page)
    }

    /**
     * Needs a current page that is not running, and throws if already running. Bottom container
     * setup is posted to the GL thread. The page is started directly here, because setPage, called
     * before this while isRunning was false, did not start it.
     */
    private fun start() {
        if (isRunning) throw Error("Already running")

        isRunning = true

        glThreadController.post {
            if (isDisposing) {
                return@post
            }

            val s = win.getGlRoot().getStage()
            val dp = s.getUiManager().getDpScale()

            screen.getOnAfterLayout().add(::onAfterScreenLayout)

            nextButton.onAction.add(::onNextButtonAction)

            val g = screen.getBottomContainer()

            oldBottomContainerLayout = g.layout
            val o = LinearLayout()
            o.setHorizontalGap(8f * dp)
            o.setVerticalGap(8f * dp)
            o.setAlignment(7)
            g.layout = o

            g.addChild(messageLabel)
            messageLabel.setMaxWidth(dp * 400f)
            messageLabel.visible = false

            hContainer = AlignedBox()
            hContainer.setVerticalAlign(4)
            hContainer.addChildAligned(nextButton, 2)
            g.addChild(hContainer)

            screen.invalidateLayout()
        }

        updateNextButton()

        // A new session starts with an empty back history.
        wizardPageStack.clear()
        val page: Page = page ?: throw IllegalStateException("Required value was null.")
        if (page.isRunning) {
            throw IllegalStateException("page is already running page=$page")
        }
        page.start()
    }

    private fun startPage(page: Page) {
        page.start()
        onTitleChange.dispatch()
        updateNextButton()
    }

    /**
     * A paused window defers the start to the next resume and holds the page in pendingPage
     * meanwhile.
     */
    private fun startPageWhenResumed(page: Page) {
        if (win.isPaused()) {
            Logger.debug("EditLandscapeController, started waiting for resume...")
            pendingPage = page
            win.onResumeSignal.add(::onResume)
            return
        }
        startPage(page)
    }

    /**
     * The label is chosen on the main thread: Next when another wizard page follows, Finish
     * otherwise, and Done while a pushed page is shown. The widget update is posted to the GL
     * thread, where the button shows only if the page asks for it or a pushed page is open.
     */
    private fun updateNextButton() {
        getMainThreadPool().checkThread()
        var label: String = Localizer.translate(
            if (isWizardMode && nextWizardPage != null) {
                "Next"
            } else {
                "Finish"
            }
        )
        if (popPage != null) {
            label = Localizer.translate("Done")
        }
        glThreadController.post {
            if (isDisposing) return@post
            nextButton.visible = page?.isNextButtonRequired == true || popPage != null
            (nextButton.getLabel()).text = label
            nextButton.validate()
        }
    }

    /**
     * Runs at most one disk task at a time, and a pending save goes before queued deletes. Each
     * task's finish handler clears currentDiskTask and calls this again, so the queue drains as a
     * chain. With nothing queued it does nothing.
     */
    fun checkNextDiskOperation() {
        getMainThreadPool().checkThread()
        if (currentDiskTask != null) {
            return
        }

        val saveTask = pendingSaveTask
        if (saveTask != null) {
            // Only logged; the save still runs.
            if (saveTask.getLandscapeId() == lastDeletedLandscapeId) {
                Logger.warn("save after delete")
            }
            pendingSaveTask = null
            currentDiskTask = saveTask
            saveTask.onFinishSignal.addOnce {
                Logger.info("Disk", "Author landscape save finished. landscapeId=$landscapeId")
                currentDiskTask = null
                checkNextDiskOperation()
            }

            Logger.info("Disk", "Before saveTask.start(), landscapeId=$landscapeId")
            saveTask.start()
            return
        }

        if (deleteTasks.isNotEmpty()) {
            val deleteTask = deleteTasks.removeAt(0)
            // The task name is kept as the deleted id, so a later save of the same id gets logged.
            lastDeletedLandscapeId = deleteTask.name
            currentDiskTask = deleteTask
            deleteTask.onFinishSignal.addOnce {
                Logger.info("Disk", "deleteTask finished, task.name=" + deleteTask.name)
                currentDiskTask = null
                checkNextDiskOperation()
            }

            Logger.info("Disk", "before deleteTask.start(), task.name=" + deleteTask.name)
            deleteTask.start()
            return
        }
    }

    /**
     * isDisposing is set first so posted blocks bail out. A waiting resume listener is removed so
     * onResume never starts a page afterwards. finish throws if the controller is not running.
     */
    fun dispose() {
        Logger.debug("EditLandscapeController.dispose()")
        isDisposing = true
        if (pendingPage != null) {
            pendingPage = null
            Logger.debug("dispose(), onResume listener removed")
            win.onResumeSignal.remove(::onResume)
        }
        getMainThreadPool().checkThread()
        finish()
    }

    /**
     * With a landscapeId, the landscape is opened first, and the page is set and started only once
     * it is ready. Without one, the selected landscape's id is used and the page starts at once.
     * Throws if a wait-screen task is still held.
     */
    fun editPage(
        page: Page,
        landscapeId: String? = null,
        callback: (Boolean) -> Unit
    ) {
        getMainThreadPool().checkThread()
        check(waitScreenManualTask == null)

        this.callback = callback
        isOpen = true

        glThreadController.post {
            win.setMode(LandscapeNavigator.Mode.EDIT_LANDSCAPE)
        }

        // Outside wizard mode nextWizardPage is null, so the button reads Finish and next ends the
        // session.
        isWizardMode = false
        isComplete = false
        if (landscapeId != null) {
            this.landscapeId = landscapeId
            openLandscape {
                setPage(page)
                start()
            }
            return
        }

        this.landscapeId = YoModel.landscapeManager.getSelectedLandscapeId()
        openedLandscapeId = landscapeId
        setPage(page)

        start()
    }

    /**
     * Clears the page, which finishes it if it runs, then reports isComplete to the callback once
     * and cancels any wait-screen task. Unless dispose has begun, the GL block removes what start
     * added, restores the saved layout, sets the moment live and returns to regular mode. Throws
     * if not running.
     */
    fun finish() {
        getMainThreadPool().checkThread()
        if (!isRunning) throw Error("Already running")

        isOpen = false
        isRunning = false
        isWizardMode = false

        setPage(null)
        maskPng = null
        callback?.invoke(isComplete)
        callback = null

        waitScreenManualTask?.let {
            it.cancel()
            waitScreenManualTask = null
        }

        glThreadController.post {
            if (isDisposing) return@post
            val g = screen.getBottomContainer()

            screen.getOnAfterLayout().remove(::onAfterScreenLayout)

            nextButton.onAction.remove(::onNextButtonAction)

            g.removeChild(hContainer)
            g.removeChild(messageLabel)
            g.layout = oldBottomContainerLayout

            win.getModel().momentModel.moment.setLive()

            win.setMode(LandscapeNavigator.Mode.REGULAR)

            // Re-apply the current layout
            screen.refresh()
        }
    }

    /**
     * True while the editor or the wizard runs.
     */
    fun isBusy(): Boolean = isRunning

    fun getPage(): Page? {
        return page
    }

    /**
     * Records openedLandscapeId and marks the landscape changed. On the GL thread it then waits
     * for the navigator's open task and, for photo landscapes, the photo load task, before calling
     * onLandscapeReady. With no open task, or one no longer running, it goes on at once with that
     * task's error. If the controller closed or the open was cancelled in the meantime, the
     * callback is never called.
     */
    fun openLandscape(callback: () -> Unit) {
        openedLandscapeId = landscapeId
        Logger.info("MelvaDex.Wizard", "openLandscape: " + openedLandscapeId)
        win.setLandscapeChanged(true)
        win.getGlThreadController().post {
            val openTask = win.getLandscapeOpenTask()
            if (openTask == null) {
                this.onLandscapeReady(callback, null)
                return@post
            }
            Logger.debug("openTask.isRunning=" + openTask.isRunning + ", isFinished=" + openTask.isFinished)
            if (openTask.isRunning) {
                openTask.onFinishSignal.addOnce {
                    if (!isOpen) {
                        return@addOnce
                    }
                    if (openTask.isCancelled) {
                        return@addOnce
                    }
                    if (openTask.error != null) {
                        onLandscapeReady(callback, openTask.error)
                        return@addOnce
                    }

                    val o = screen.getLandscape()
                    // A landscape that is not a photo landscape, or a view that is not a photo
                    // view, is passed on as an error, which onLandscapeReady throws.
                    if (o !is PhotoLandscape) {
                        onLandscapeReady(
                            callback, RsError("Unexpected landscape type: $o")
                        )
                        return@addOnce
                    }

                    val landscapeView = o.view
                    if (landscapeView !is PhotoLandscapeView) {
                        onLandscapeReady(
                            callback, RsError("Unexpected landscape view type: $landscapeView")
                        )
                        return@addOnce
                    }
                    val f = landscapeView.getPhotoLoadTask()
                    // With no photo load task, the landscape counts as ready now.
                    if (f == null) {
                        onLandscapeReady(callback, null)
                        return@addOnce
                    }
                    if (!f.isRunning) {
                        throw IllegalStateException("photoLoadTask is not running, but not null")
                    }
                    f.onFinishSignal.addOnce {
                        if (!isOpen) {
                            return@addOnce
                        }
                        onLandscapeReady(callback, f.error)
                    }
                }
                return@post
            }
            this.onLandscapeReady(callback, openTask.error)
        }
    }

    /**
     * The shown page is kept as popPage and not stacked; next, done or back returns to it.
     */
    fun pushPage(page: Page) {
        popPage = this.page
        setPage(page)
    }

    /**
     * Requests made before the disk queue starts the save share one task. requireLandscapeId
     * throws if no id is set.
     */
    fun requestPendingSaveTask(): SaveLandscapeToFolderTask {
        getMainThreadPool().checkThread()
        var saveTask: SaveLandscapeToFolderTask? = pendingSaveTask
        if (saveTask == null) {
            if (requireLandscapeId() == lastDeletedLandscapeId) {
                Logger.warn("save after delete, lastDeletedLandscapeId=" + lastDeletedLandscapeId)
            }
            saveTask = SaveLandscapeToFolderTask(
                YoModel.landscapeDiskRepository,
                requireLandscapeId()
            )
            pendingSaveTask = saveTask
        }
        return saveTask
    }

    /**
     * The save starts at once when the disk queue is idle, otherwise after the running task.
     */
    fun requestSave() {
        requestPendingSaveTask()
        checkNextDiskOperation()
    }

    fun requireLandscapeId(): String {
        return landscapeId ?: throw IllegalStateException("Required value was null.")
    }

    /**
     * Throws while a page waits for resume, and setting the same page does nothing. The old page
     * is finished if it runs and unhooked from onDone. The new one is hooked and given this
     * controller as host. It starts only if the controller runs, deferred while paused. Null just
     * clears the page.
     */
    fun setPage(page: Page?) {
        getMainThreadPool().checkThread()
        val pendingPage = pendingPage
        if (pendingPage != null) {
            throw IllegalStateException("pendingPage is not null, value=$pendingPage")
        }
        if (this.page == page) {
            return
        }

        this.page?.let {
            if (it.isRunning) {
                it.finish()
            }
            it.onDone?.remove(::onPageDone)
        }

        this.page = page

        page?.onDone?.add(::onPageDone)

        page?.host = this

        if (isRunning && page != null) {
            startPageWhenResumed(page)
        }
    }

    /**
     * Begins on a NativePickPhotoPage for the given source with both landscape ids cleared. done
     * needs landscapeId set by then, since requireLandscapeId throws otherwise. Throws if a
     * wait-screen task is still held.
     */
    fun startWizard(imageSource: PhotoSource, callback: ((Boolean) -> Unit)? = null) {
        getMainThreadPool().checkThread()
        check(waitScreenManualTask == null)
        this.callback = callback
        isOpen = true

        glThreadController.post {
            win.setMode(LandscapeNavigator.Mode.EDIT_LANDSCAPE)
        }

        this.imageSource = imageSource
        isWizardMode = true
        isComplete = false

        firstPage = NativePickPhotoPage(imageSource)
        setPage(firstPage)

        landscapeId = null
        openedLandscapeId = null
        start()
    }

    /**
     * Returns false only when nothing is open; otherwise the back is consumed. A pushed page
     * closes first, then the wizard history is used, and with no history the session ends.
     */
    fun onBackAction(): Boolean {
        Logger.info("MelvaDex.Wizard", "onBackAction")
        getMainThreadPool().checkThread()
        if (!isOpen) {
            return false
        }
        val pop = popPage
        if (pop != null) {
            setPage(pop)
            popPage = null
            return true
        }
        // The top stack page is removed here, so each back steps one page further back.
        if (wizardPageStack.size > 0) {
            val page = wizardPageStack.removeAt(wizardPageStack.size - 1)
            // Leaving or returning to the sky cutout page drops the landscape. A Uri source ends
            // the wizard, while other sources go back to the first page with an empty history. In
            // both cases the landscape is deleted.
            if (this.page != skyCutoutPage && page != skyCutoutPage) {
                Logger.debug("onBackAction(), prevPage=$page")
                setPage(page)
                return true
            }
            if (imageSource is PhotoSource.Uri) {
                finish()
            } else {
                wizardPageStack.clear()
                setPage(firstPage)
            }
            discardCurrentLandscape()
            return true
        }
        finish()
        return true
    }
}
