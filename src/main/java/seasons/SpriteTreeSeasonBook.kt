/*
 * Loads one season's sprite tree for a landscape book and swaps it into the display list when the
 * season changes. Files come either from local disk, with a fallback to summer, or, after
 * useLandscape, from a download task that also records file usage. Every load is built by
 * createSeasonLoadTask. Its start listener calls landscape.startLoading, and its finish callback
 * installs the new tree and calls finishLoading. While no tree is shown, a LandscapeStub covers
 * the area below the horizon. Once a tree attaches, its root fades in from alpha 0 and the stub is
 * removed at full opacity. loadingSeasonId, seasonLoadTask and loadedSeasonId together track the
 * load in flight and the finished one.
 */
package seasons

import app.util.Analytics
import app.util.Logger
import app.util.getMainThreadPool
import report.ErrorReporter
import landscape.Landscape
import landscape.SpriteTreeDownloadTask
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.file.FileSystem
import rs.lib.mp.file.PathUtil
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.SpriteTree
import rs.lib.mp.pixi.SpriteTreeDiskLoadTask
import rs.lib.mp.pixi.SpriteTreeLoadTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.TimeoutTask
import d8.CountdownTimer
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.appdata.AppdataServer
import yo.lib.mp.model.location.climate.SeasonMap

abstract class SpriteTreeSeasonBook(name:String): LandscapeBook(name) {


    /**
     * Passed to the download task in createRemoteLoadTask; disk loads do not read it.
     */
    private var landscapeIndex = 0

    private var nativeLandscapePath: String? = null
    private var subPath: String? = null

    /**
     * SpriteTree root is attached to the book
     */
    protected var spriteAttached = false
    private var seasonLoadTask: SpriteTreeLoadTask? = null
    private var spriteTree: SpriteTree? = null
    private var landscapeStub: LandscapeStub? = null

    /**
     * Season of the load in flight. handleLoadFinish clears it and, on success, copies it into
     * loadedSeasonId.
     */
    private var loadingSeasonId: String? = null
    private var seasonFadeInTimer: CountdownTimer? = null
    /**
     * Alpha applied to the attached root during the fade-in, kept between 0 and 1.
     */
    private var seasonAlpha = 0f
    /**
     * Set when the first render arrives before the book is attached; doAttach then runs the
     * deferred restartSeasonLoad.
     */
    private var seasonSetupPending = false
    /**
     * Set by the start listener and reset by the finish callback, which logs a warning when a load
     * finishes without a recorded start.
     */
    private var seasonLoadRecorded = false
    /**
     * When true, each load task gets the flag, and each finished tree has its base texture added
     * to the landscape's texture cache.
     */
    private var keepCached = false

    // 1 - season files are loaded from disk, 2 - season files are downloaded
    private var fileResidence = 1

    /**
     * Switches the book to downloaded season files. It must run before a load task is created,
     * because createSeasonLoadTask reads fileResidence and the remote path at that moment.
     */
    fun useLandscape(landscape:Landscape, landscapeIndex:Int) {
        fileResidence = 2
        nativeLandscapePath = AppdataServer.resolveNativeLandscapePath(landscape.getInfo().id)
        this.landscapeIndex = landscapeIndex
    }


    protected var stubEnabled = true

    /**
     * Registered with addOnce in doAddListener, so it reacts to the first render only.
     */
    private val renderListener = object: EventListener<Any?> {
        override fun onEvent(e: Any?) {
            if (isAttached) {
                restartSeasonLoad()
            } else {
                seasonSetupPending = true
            }
        }
    }

    override fun doDispose() {
        renderer.onBeforeRender.remove(renderListener)
        // A running task is cancelled with its listeners still connected. An idle task only has
        // its listeners unlinked, so its start or finish no longer reaches this book.
        val seasonLoadTask = seasonLoadTask
        if (seasonLoadTask != null) {
            Logger.info("seasonLoadTask.isRunning()="+ seasonLoadTask.isRunning)
            if (seasonLoadTask.isRunning) {
                seasonLoadTask.cancel()
            } else {
                seasonLoadTask.onStartSignal.remove(loadStartListener)
                seasonLoadTask.onFinishCallback = null
            }
            this.seasonLoadTask = null
        }
        spriteTree?.dispose()
        spriteTree = null
        seasonFadeInTimer?.stop()
        seasonFadeInTimer?.onTick?.remove(fadeInListener)
        seasonFadeInTimer = null
        super.doDispose()
    }

    fun setKeepCached(value: Boolean) {
        keepCached = value
    }

    fun isKeepCached(): Boolean {
        return keepCached
    }

    override fun doInit() {
        scheduleFileUsage()
    }

    /**
     * Starts loading the current season unless it is loaded or already loading;
     * a load of another season is cancelled.
     */
    private fun reloadSeason() {

        val renderer = renderer
        val seasonId = seasonId()
        // A load of the same season is kept. A load of a different season is cancelled and dropped
        // before the new one starts.
        if (loadingSeasonId != null) {
            if (loadingSeasonId == seasonId) return
            val seasonLoadTask = seasonLoadTask
            checkNotNull(seasonLoadTask).cancel()
            this.seasonLoadTask = null
        }
        if (loadedSeasonId == seasonId) return
        // By this point any earlier task must already have been cleared, either by
        // handleLoadFinish or by the cancel above.
        if (seasonLoadTask != null) throw IllegalStateException("seasonLoadTask is not null, seasonId=" + seasonId)
        loadingSeasonId = seasonId
        val loadTask = createSeasonLoadTask(renderer, seasonId)
        loadTask.start()
        this.seasonLoadTask = loadTask
    }

    override fun doAddListener() {
        renderer.onBeforeRender.addOnce(renderListener)
    }

    override fun doUpdateSeason() {
        reloadSeason()
    }

    override fun hasSpriteTree(): Boolean {
        return attachedRoot != null
    }

    /**
     * The stub starts one scaled pixel above the horizon and fills the viewport below it. For
     * example, horizon 300, viewport height 800 and stage scale 2 give y 298 and height 500.
     */
    private fun createLandscapeStub() {
        if (landscapeStub != null) throw RuntimeException("landscapeStub is not null")
        landscapeStub = LandscapeStub(view)
        val viewHeight = view.getHorizonY()
        (displayObject as DisplayObjectContainer).addChild(landscapeStub!!)
        landscapeStub!!.y = viewHeight - 1 * stageScale()
        landscapeStub!!.setWidth(view.getViewportWidth())
        landscapeStub!!.setHeight(view.getViewportHeight() - viewHeight)
    }

    private fun attachSpriteTree() {
        spriteAttached = true
        val spriteTree = checkNotNull(spriteTree)
        val root = checkNotNull(spriteTree.getRoot())
        (displayObject as DisplayObjectContainer).addChild(root)
        setAttachedRoot(root)
        // The fade-in runs only while a stub is showing; without a stub the root keeps its current
        // alpha.
        if (landscapeStub != null) {
            startSeasonFadeIn()
        }
        onAttached()
    }

    private fun createAssetLoadTask(renderer: MpPixiRenderer, seasonId: String): SpriteTreeLoadTask {
        // The season's image is checked beside its folder, otherwise summer is loaded. For
        // example, season path root/winter checks root/winter.png and falls back to root/summer.
        val seasonPath = buildSeasonPath(seasonId)
        val pathInfo = PathUtil.getParentPath(seasonPath)
        val seasonJsonFilePath = pathInfo + "/" + seasonId + ".png"
        var path = if (FileSystem.exists(seasonJsonFilePath)) {
            seasonPath
        } else {
            buildSeasonPath("summer")
        }

        return SpriteTreeDiskLoadTask(renderer, path, 4)
    }

    private fun createRemoteLoadTask(renderer: MpPixiRenderer, seasonId: String): SpriteTreeLoadTask {
        val rootPath = AppdataServer.LANDSCAPE_ROOT_URL + "/" + nativeLandscapePath
        val relPath = AppdataServer.buildRelativePathForLandscapeResource(nativeLandscapePath + "/" + seasonId)
        val localRoot = "appdata/landscape/" + nativeLandscapePath
        // The change listener fires once to mark the season file as used. The start listener adds
        // the task to the landscape's load list.
        val e = SpriteTreeDownloadTask(landscape, seasonId, landscapeIndex, rootPath, localRoot)
        e.downloadState = 12
        e.changeEvent.addOnce(object : EventListener<Any?> {
            override fun onEvent(event: Any?) {
                markSeasonFileUsage(relPath)
            }
        })
        e.onStartSignal.addOnce(object : EventListener<TaskEvent> {
            override fun onEvent(event: TaskEvent) {
                landscape.addLoadTask(e)
            }
        })
        return e
    }

    override fun getChildByName(name: String?): DisplayObject? {
        // Valid only while attached and after a tree has loaded. A null name returns null without
        // searching.
        if (!isAttached) throw IllegalStateException("SeasonBook is not attached")
        if (name == null) return null
        val spriteTree = spriteTree
        return checkNotNull(spriteTree).findDisplayObject(name)
    }

    private fun createSeasonLoadTask(renderer: MpPixiRenderer, seasonId: String): SpriteTreeLoadTask {
        // fileResidence 1, the default, loads from disk; 2, set by useLandscape, downloads. Any
        // other value throws.
        val loadTask = when(fileResidence) {
            1 -> {
                createAssetLoadTask(renderer, seasonId)
            }
            2 -> {
                createRemoteLoadTask(renderer, seasonId)
            }
            else -> throw IllegalStateException("Unexpected fileResidence=${fileResidence}")
        }
        loadTask.setFlag(keepCached)
        loadTask.onStartSignal.add(loadStartListener)
        loadTask.onFinishCallback = loadFinishListener
        return loadTask
    }

    private fun removeLandscapeStub() {
        val view = displayObject as DisplayObjectContainer
        val stub = checkNotNull(landscapeStub)
        view.removeChild(stub)
        stub.dispose()
        landscapeStub = null
    }

    private fun detachSpriteTree() {
        spriteAttached = false
        onDetaching()
        if (seasonFadeInTimer != null) {
            seasonFadeInTimer!!.stop()
            seasonFadeInTimer!!.onTick.remove(fadeInListener)
        }
        seasonFadeInTimer = null
        // The root is removed only if it still sits in this book's container. It is then replaced
        // by an empty container, so attachedRoot stays non-null after a detach.
        val attachedRoot = attachedRoot
        if (attachedRoot != null) {
            val box = displayObject as DisplayObjectContainer
            if (attachedRoot.parent === box) {
                box.removeChild(attachedRoot)
            }
        }
        setAttachedRoot(DisplayObjectContainer())
    }

    protected fun onAttached() {}

    protected fun onDetaching() {}

    fun startSeasonFadeIn() {
        val stage = checkNotNull(landscape.getStage())
        val renderer = stage.renderer
        if (!renderer.isAnimationDisabled()) {
            seasonAlpha = 0f
            updateSeasonAlpha()
            // An existing timer is only reported here; it is replaced without being stopped.
            if (seasonFadeInTimer != null) {
                ErrorReporter.Log2.captureException(IllegalStateException("seasonFadeInTimer != null"))
            }
            // 1000 / 60 is integer division, so the timer ticks every 16.
            val timer = CountdownTimer((1000 / 60).toLong())
            timer.onTick.add(fadeInListener)
            timer.start()
            seasonFadeInTimer = timer
        } else {
            if (landscapeStub != null) {
                removeLandscapeStub()
            }
            seasonAlpha = 1f
            updateSeasonAlpha()
        }
    }

    protected fun getSpriteTree(): SpriteTree? {
        return spriteTree
    }

    private fun updateSeasonAlpha() {
        checkNotNull(attachedRoot).alpha = seasonAlpha
    }

    private val fadeInListener = object : EventListener<Any?> {
        private fun onTimerTick(e: Event) {
            val timer = checkNotNull(seasonFadeInTimer)
            val seekTime = timer.getDelta()
            // Alpha grows by the timer's elapsed delta divided by 600. For example, a delta of 16
            // adds about 0.027 per tick, so full opacity comes after about 38 ticks.
            seasonAlpha = seasonAlpha + (seekTime.toFloat() / 600f)
            // The timer stops and the stub is removed only when alpha passes 1, so the stub stays
            // behind the root for the whole fade.
            if (seasonAlpha > 1f) {
                seasonAlpha = 1f
                timer.stop()
                timer.onTick.remove(this)
                seasonFadeInTimer = null
                if (landscapeStub != null) {
                    removeLandscapeStub()
                }
            }
            updateSeasonAlpha()
        }

        override fun onEvent(e: Any?) {
            onTimerTick(e as Event)
        }
    }

    /**
     * Unlike reloadSeason, this always starts a fresh load, even for the season already loaded or
     * loading. The current tree is detached, a stub is shown if enabled, and any task in flight is
     * cancelled.
     */
    private fun restartSeasonLoad() {
        val renderer = renderer
        if (attachedRoot != null) {
            detachSpriteTree()
        }
        if (landscapeStub == null && stubEnabled) {
            createLandscapeStub()
        }
        val seasonLoadTask = seasonLoadTask
        seasonLoadTask?.cancel()
        val seasonId = seasonId()
        loadingSeasonId = seasonId
        val loadTask = createSeasonLoadTask(renderer, seasonId)
        loadTask.start()
        this.seasonLoadTask = loadTask
    }

    override fun doAttach() {
        // A render that arrived before attach requested a full restart, which replaces the normal
        // attach path once.
        if (seasonSetupPending) {
            seasonSetupPending = false
            restartSeasonLoad()
            return
        }
        // With no tree loaded yet, only the stub is shown; handleLoadFinish attaches the tree when
        // it arrives.
        if (spriteTree == null) {
            if (stubEnabled) {
                createLandscapeStub()
            }
            return
        }
        if (spriteTree!!.getRoot() == null) {
            throw IllegalStateException("SeasonBook.doAttach(), spriteTree.getRoot() is null, skipped, seasonId=" + loadedSeasonId + ", path=" + filePath)
        }
        attachSpriteTree()
        // After the existing tree is attached, a new load starts only if the season has changed
        // since that tree was loaded.
        reloadSeason()
    }

    override fun doCreatePreloadTask(): Task? {
        val renderer = renderer
        val seasonId = seasonId()
        // The task is created but not started here. It is returned inside a TimeoutTask with a
        // 2000 limit. Setting loadingSeasonId makes a later reloadSeason for the same season keep
        // this task and not start another.
        if (seasonLoadTask != null) throw IllegalStateException("seasonLoadTask is not null, seasonId=" + seasonId)
        loadingSeasonId = seasonId
        val loadTask = createSeasonLoadTask(renderer, seasonId)
        seasonLoadTask = loadTask
        val timeoutTask = TimeoutTask(2000, loadTask)
        timeoutTask.name = "SpriteTreeSeasonBook.doCreatePreloadTask, timeoutTask"
        return timeoutTask
    }

    protected fun setSpriteTree(spriteTree: SpriteTree?) {
        this.spriteTree = spriteTree
    }

    private val loadStartListener = object : EventListener<TaskEvent> {
        private fun onLoadStart(e: Event) {
            seasonLoadRecorded = true
            // The start is recorded even for a disposed book, but landscape.startLoading is
            // skipped then.
            if (isDisposed) {
                ErrorReporter.Log2.captureException(IllegalStateException("SpriteTreeSeasonBook LoadTask.onStartSignal(), but part disposed"))
                return
            }
            landscape.startLoading()
        }

        override fun onEvent(e: TaskEvent) {
            onLoadStart(e)
        }
    }

    private val loadFinishListener = object : Task.Callback {
        override fun onFinish(e: TaskEvent) {
            val path = filePath
            // finishLoading runs on every finish, matching the startLoading called from the start
            // listener.
            if (!seasonLoadRecorded) {
                Logger.warning("Season load start is not recorded, path=" + path)
            }
            seasonLoadRecorded = false
            handleLoadFinish()
            landscape.finishLoading()
        }

        private fun handleLoadFinish() {
            val loadTask = checkNotNull(seasonLoadTask)
            if (loadTask.isRunning) {
                throw IllegalStateException("seasonLoadTask is running")
            }
            if (!loadTask.isStarted) {
                throw IllegalStateException("seasonLoadTask was not started")
            }
            val loadingSeasonId = loadingSeasonId
            if (loadingSeasonId == null) {
                throw IllegalStateException("SeasonBook, loadingSeasonId is null, skipped, this=" + this)
            }
            // Listeners, the task reference and loadingSeasonId are cleared before the success
            // check. A failed or cancelled load therefore leaves no load in flight, and the
            // previous tree stays shown.
            loadTask.onStartSignal.remove(loadStartListener)
            loadTask.onFinishCallback = null
            seasonLoadTask = null
            this@SpriteTreeSeasonBook.loadingSeasonId = null
            if (!loadTask.isSuccess) return
            val spriteTree = checkNotNull(loadTask.tree)
            // A tree that arrives after disposal is freed at once and never installed.
            if (isDisposed) {
                spriteTree.dispose()
                return
            }
            loadedSeasonId = loadingSeasonId
            // The old tree is detached and disposed before the new one is stored. The new root is
            // attached only if the book is still attached.
            if (isAttached) {
                detachSpriteTree()
            }
            this@SpriteTreeSeasonBook.spriteTree?.dispose()
            setSpriteTree(spriteTree)
            if (isKeepCached()) {
                val texture = spriteTree.getTexture()
                landscape.getTextureCache().add(texture.getBaseTexture())
            }
            val info = landscape.getInfo()

            if (this@SpriteTreeSeasonBook.spriteTree == null) {
                throw IllegalStateException("spriteTree is null, loadedSeasonId=" + loadingSeasonId + ", landscape=" + info.id + ", task.error=" + loadTask.error + ", task.isSuccess=" + loadTask.isSuccess + ", task.isCancelled=" + loadTask.isCancelled)
            }
            if (isAttached) {
                attachSpriteTree()
            }
        }
    }

    private fun markSeasonFileUsage(value:String) {
        // The season is the text after the first slash, which must be a known season. For example,
        // "x/winter" gives "winter", while "x/y/winter" gives "y/winter" and throws.
        val index = value.indexOf("/")
        if (index == -1) {
            throw IllegalStateException("slash missing in path")
        }
        val season = value.substring(index + 1)
        if (!SeasonMap.SEASONS.contains(season)) {
            ErrorReporter.Log2.setExtra("season", season)
            ErrorReporter.Log2.setExtra("filePath", value)
            throw IllegalStateException("File name is not a season")
        }
        val ttl = if (Analytics.debug) {
            43200000L // 12 hours
        } else {
            604800000L // 7 days
        }
        YoModel.appdataRepo.markFileUsage(value, ttl)
    }

    private fun scheduleFileUsage() {
        // Runs from doInit, and does nothing until a season has loaded. The mark is posted to the
        // main thread pool and skipped if the book has been disposed by then.
        if (loadedSeasonId == null) return
        val localPath = AppdataServer.buildRelativePathForLandscapeResource("${nativeLandscapePath}/${loadedSeasonId}")
        getMainThreadPool().post {
            if (isDisposed) return@post
            markSeasonFileUsage(localPath)
        }
    }


    private fun buildSeasonPath(seasonId: String): String {
        // The path is the book's base path, or the landscape root when there is none, then the
        // optional sub path, then the season. For example, root "lands/a" with no sub path and
        // season winter gives "lands/a/winter".
        var path = basePath()
        if (path == null) {
            path = landscape.getRootPath()
        }
        val sub = subPath
        if (sub != null) path += "/" + sub
        return path + "/" + seasonId
    }

    companion object {
    }

    /**
     * The stub is removed if present and the tree detached. spriteTree itself is kept, so the next
     * doAttach can attach it again without reloading.
     */
    override fun doDetach() {
        if (landscapeStub != null) {
            removeLandscapeStub()
        }
        detachSpriteTree()
    }
}
