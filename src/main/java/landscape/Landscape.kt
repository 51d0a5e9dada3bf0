/*
 * Runs a landscape's life. initialize() may run once and builds the view and the parts. loadTask
 * is created on first read and loads the sky atlases plus every LandscapeBook's preload. attach()
 * and detach() hook the part tree to the view, and setPlay() together with the attach state drives
 * a tick timer that sends delta events through the context. A watcher composite catches later part
 * loads and keeps the last retryable error until retryLoad(). dispose() runs once, after which
 * attach() throws.
 */
package landscape

import celestial.CelestialPart
import celestial.MoonBox
import celestial.SunBox
import cloud.CloudSprites
import cloud.OvercastLayer
import core.AssetPath
import lightening.LighteningBox
import rs.lib.mp.pixi.TextureLoader
import context.LandscapeContext
import d8.CountdownTimer
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.pixi.AtlasLoadTask
import sky.ClassicSky
import skymodel.SkyModel
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.Stage
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import seasons.LandscapeBook
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * A landscape at work: its info, the context its parts share, its view and the tree of its
 * parts. [initialize] gives it its context and info and builds its parts ([doInit]); [loadTask]
 * then loads what they need before it shows. Attaching it attaches the parts to the view; play
 * state is told through [playEvent].
 *
 * Loads its parts start later (a season change) are watched; an error of one that the user can
 * retry is held as [getLoadError] and told on [onLoadError].
 */
open class Landscape() {
    /**
     * Initializes at once; the no-argument form leaves that to a later initialize() call.
     */
    constructor(context: LandscapeContext, info: LandscapeInfo) : this() {
        initialize(context, info)
    }

    /**
     * Reading context or view before initialize() throws, as lateinit properties do.
     */
    lateinit var context: LandscapeContext
        private set

    /**
     * The JVM getter is renamed so it does not clash with getInfo(), which throws instead of
     * returning null.
     */
    @get:JvmName("getInfoOrNull")
    var info: LandscapeInfo? = null
        private set

    lateinit var view: LandscapeView
        private set

    /**
     * The top of the part tree; it draws in the view's content container.
     */
    val rootPart = LandscapePart()

    val playEvent = Signal<Any?>()

    val onLoadError = Signal<TaskEvent.RetryHandle>()

    private val loadWatcher = CompositeTask()

    /**
     * Only the latest retryable error is kept; a new one replaces it.
     */
    private var loadError: TaskEvent.RetryHandle? = null

    /**
     * Counts open startLoading() calls; isLoading() is true while any of them is open.
     */
    private var loadingCount = 0

    var isPlay = false
        private set

    var isAttached = false
        private set

    private var disposed = false

    private var tickTimer: CountdownTimer? = null

    init {
        // Only errors that carry a retry handle are taken and consumed here. Others are left
        // unconsumed for other listeners.
        loadWatcher.setWatcher(true)
        loadWatcher.onErrorSignal.add { e ->
            val handle = e.getRetryHandle() ?: return@add
            e.consume()
            loadError = handle
            onLoadError.dispatch(handle)
        }
    }

    val renderer: MpPixiRenderer
        get() = context.stage.renderer

    fun getStage(): Stage = context.stage

    fun getInfo(): LandscapeInfo = checkNotNull(info) { "landscape not initialized" }

    fun isDisposed(): Boolean = disposed

    fun initialize(context: LandscapeContext, info: LandscapeInfo) {
        check(this.info == null) { "landscape already initialized, id=${info.id}" }
        this.context = context
        this.info = info
        // The order is view, then parts, then bind(). Overrides of doInit() can already use view,
        // and bind() sees every part that doInit() added.
        view = createView()
        doInit()
        rootPart.bind(this)
    }

    /**
     * Loads the sky and what the parts need before the landscape shows; made on first use.
     */
    val loadTask: Task by lazy {
        // Because the task is lazy, reading it before initialize() throws from getInfo(). Books
        // added after the first read are not part of the preload.
        val task = CompositeTask()
        task.name = "Landscape.loadTask, id=${getInfo().id}"
        task.add(createSkyLoadTask(), true)
        // a part's preload may give up (the part then shows its stub), the landscape still shows
        forEachPart(rootPart) { if (it is LandscapeBook) task.addOrNot(it.createPreloadTask(), true) }
        task
    }

    /**
     * Loads the sky's art and puts the sky in the view, on the context's moment: the sun and the
     * moon, the overcast, the lightning and the clouds, back to front; the sun's glow comes as a
     * part, over the land where it shows sky.
     */
    private fun createSkyLoadTask(): Task {
        val task = CompositeTask()
        val atlasTask = AtlasLoadTask(renderer, SKY_ATLAS_PATH, 2)
        val cloudsTask = AtlasLoadTask(renderer, CLOUDS_ATLAS_PATH, 2)
        val overcastTask = TextureLoader.createTask(renderer, AssetPath(OVERCAST_TEXTURE_PATH))
        task.add(atlasTask)
        task.add(cloudsTask)
        task.add(overcastTask)
        // The sky is built only when all three loads succeeded and the landscape was not disposed
        // in the meantime. A failed or late load leaves the view without a sky.
        task.onFinishSignal.addOnce {
            if (!task.isSuccess || disposed) return@addOnce
            renderer.textureManager.setTextureAtlas(atlasTask.getAtlas())
            val sky = ClassicSky(SkyModel(context.momentModel), atlasTask.getAtlas())
            sky.setLandscape(this)
            sky.addPart(SunBox(sky))
            sky.addPart(MoonBox(sky))
            sky.addPart(OvercastLayer(sky, overcastTask.getTexture()))
            sky.addPart(LighteningBox(sky))
            sky.addPart(CloudSprites(sky, cloudsTask.getAtlas()))
            view.setSky(sky)
            // CelestialPart reaches the root only here, after the parts that doInit() built.
            addPart(CelestialPart())
        }
        return task
    }

    /**
     * Makes the landscape's view.
     */
    protected open fun createView(): LandscapeView = LandscapeView(this)

    /**
     * The screen's orientation the landscape is shown in: 2 when its viewport is wider than high
     * (landscape), else 1 (portrait), as Android's Configuration numbers them.
     */
    fun getOrientation(): Int = if (view.getViewportWidth() > view.getViewportHeight()) 2 else 1

    /**
     * Builds the landscape's parts.
     */
    protected open fun doInit() {}

    /**
     * The folder of the landscape's art among the app's assets.
     */
    fun getRootPath(): String = "landscape/" + getInfo().id.substringAfterLast('.')

    fun getTextureCache(): MutableSet<TextureAtlas> = renderer.textureManager.getTextureCache()

    fun addPart(part: LandscapePart) {
        rootPart.addPart(part)
    }

    /**
     * Watches a load a part started.
     */
    fun addLoadTask(task: Task) {
        // Tasks added here report their errors to the watcher's error listener set up in init.
        loadWatcher.add(task)
    }

    /**
     * The held error of a load the user can retry; null when there is none.
     */
    fun getLoadError(): TaskEvent.RetryHandle? = loadError

    /**
     * Retries the load that failed, as the user asked.
     */
    fun retryLoad() {
        // The handle is cleared before retrying, so a retry that fails again stores a fresh handle
        // through the listener.
        val handle = loadError ?: return
        loadError = null
        handle.retry(true, true)
    }

    fun startLoading() {
        loadingCount++
    }

    fun finishLoading() {
        // Never goes below zero, so an extra finishLoading() is ignored.
        if (loadingCount > 0) loadingCount--
    }

    fun isLoading(): Boolean = loadingCount > 0

    fun attach() {
        check(!disposed) { "landscape disposed, id=${info?.id}" }
        // A repeated attach() does nothing, so context.update(true) runs only on the first call.
        if (isAttached) return
        isAttached = true
        // The context is updated before the parts attach.
        context.update(true)
        rootPart.attach(this)
        updateTicking()
    }

    fun detach() {
        if (!isAttached) return
        // Parts are detached while isAttached is still true; ticking is re-evaluated after the
        // flag is cleared, so it stops.
        rootPart.detach()
        isAttached = false
        updateTicking()
    }

    /**
     * While the landscape plays and is attached, its context ticks.
     */
    fun setPlay(value: Boolean) {
        // Repeated values do nothing, so playEvent is dispatched only on a real change.
        if (isPlay == value) return
        isPlay = value
        updateTicking()
        playEvent.dispatch(value)
    }

    /**
     * Ticking runs only while the landscape is playing, attached and not disposed. Otherwise an
     * existing timer is stopped but kept for reuse.
     */
    private fun updateTicking() {
        val run = isPlay && isAttached && !disposed
        val timer = tickTimer
        if (!run) {
            timer?.stop()
            return
        }
        // The timer is made the first time ticking is needed. Each tick sends its delta through
        // the context's tickEvent.
        if (timer == null) {
            val t = CountdownTimer(TICK_MS)
            t.onTick.add { context.tickEvent.dispatch(DeltaEvent(t.getDelta())) }
            tickTimer = t
        }
        tickTimer?.start()
    }

    fun dispose() {
        if (disposed) return
        // Detaching first stops ticking while disposed is still false, and removes the parts from
        // the view before rootPart is disposed.
        detach()
        rootPart.dispose()
        // Only a watcher that is still running is cancelled.
        if (loadWatcher.isRunning) loadWatcher.cancel()
        // A view exists only after initialize(), which also sets info, so an uninitialized
        // landscape never touches the lateinit view.
        if (info != null) view.dispose()
        playEvent.dispose()
        onLoadError.dispose()
        // Set last; the early return at the top then turns a repeated call into a no-op.
        disposed = true
    }

    private companion object {
        const val SKY_ATLAS_PATH = "landscape/sky/classic"
        const val CLOUDS_ATLAS_PATH = "landscape/sky/clouds"
        const val OVERCAST_TEXTURE_PATH = "landscape/sky/overcast.png"
        /**
         * The interval handed to the tick timer.
         */
        const val TICK_MS = 16L
    }

    /**
     * Visits a part before its children, depth first, so the preload order follows the tree.
     */
    private fun forEachPart(part: LandscapePart, block: (LandscapePart) -> Unit) {
        block(part)
        for (child in part.children) forEachPart(child, block)
    }
}
