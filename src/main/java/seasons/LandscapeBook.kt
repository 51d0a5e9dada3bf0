/*
 * A landscape part whose subclasses load art per season through the do* hooks and share it with
 * child parts. Setup runs doInit and then doAddListener exactly once, from whichever comes first
 * of createPreloadTask and createViews, so the preload task is always made after setup.
 * Afterwards, a context delta marked all or season calls doUpdateSeason, and other deltas are
 * ignored. The art counts as ready only when hasSpriteTree says so, which is false unless
 * overridden.
 */
package seasons

import context.ContextDelta
import landscape.Landscape
import landscape.LandscapePart
import landscape.LandscapeView
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.task.Task

/**
 * A landscape part whose art is loaded by season, and whose child parts take their art from it.
 * It is set up once, when its landscape preloads it or when it is first attached; a change of
 * season asks it to update.
 */
abstract class LandscapeBook(name: String) : LandscapePart(name) {
    val landscape: Landscape
        /**
         * Without the rename, this getter's JVM name would be getLandscape, the same as the
         * inherited method it reads.
         */
        @JvmName("getBookLandscape")
        get() = getLandscape()

    val renderer: MpPixiRenderer
        get() = landscape.renderer

    val view: LandscapeView
        get() = landscape.view

    /**
     * The season whose art is shown; null before any is loaded.
     */
    var loadedSeasonId: String? = null

    /**
     * The path of the art file, for error reports; null when it is not known.
     */
    var filePath: String? = null

    /**
     * Written only through setAttachedRoot, so subclasses set it and everyone else reads it as
     * attachedRoot.
     */
    private var root: DisplayObject? = null

    /**
     * The art put in the book's container; null before any is.
     */
    val attachedRoot: DisplayObject?
        get() = root

    private var isSetUp = false

    protected fun setAttachedRoot(value: DisplayObject?) {
        root = value
    }

    /**
     * The season the landscape is in.
     */
    fun seasonId(): String = getContext().getSeasonState().getSeasonId()

    /**
     * Screen pixels per dp of the stage.
     */
    fun stageScale(): Float = landscape.getStage().getScreen().getScale()

    /**
     * The folder of the art; null for the landscape's own folder.
     */
    open fun basePath(): String? = null

    /**
     * The task that loads the art before the landscape shows; null when there is nothing to load.
     */
    fun createPreloadTask(): Task? {
        setUp()
        return doCreatePreloadTask()
    }

    override fun createViews() {
        setUp()
    }

    override fun onUpdate(delta: ContextDelta) {
        if (delta.all || delta.season) doUpdateSeason()
    }

    override fun isArtReady(): Boolean = hasSpriteTree()

    open fun hasSpriteTree(): Boolean = false

    private fun setUp() {
        // A second call, from either entry point, returns here, so the hooks never run twice.
        if (isSetUp) return
        isSetUp = true
        doInit()
        doAddListener()
    }

    protected open fun doInit() {}

    protected open fun doAddListener() {}

    protected open fun doUpdateSeason() {}

    protected open fun doCreatePreloadTask(): Task? = null
}
