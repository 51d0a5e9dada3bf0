/*
 * Ties content to the attach cycle: doAttach calls validateContent, doDetach drops the content,
 * and doDispose cancels a running load and frees the loaded tree. The tree is loaded once per part
 * and reused for each rebuild. validateContent is public, so a change in what doNeedContent
 * returns is applied by calling it again. Context changes go to doContextChange.
 */
package landscape

import app.util.Logger
import context.ContextDelta
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.SpriteTree
import rs.lib.mp.pixi.SpriteTreeDiskLoadTask

/**
 * A landscape part whose content is built from a sprite tree of its own ([path], among the app's
 * assets). It has content only while attached and [doNeedContent] says so: [validateContent]
 * loads the tree and builds the content ([doCreateContent]) or disposes them. The content stands
 * on the horizon, [X_FRACTION] of the view's width from its left, scaled by [setScale].
 */
abstract class SpriteTreeLandscapePart(private val path: String, name: String, val description: String) : LandscapePart(name) {
    private var scale = 1f
    private var spriteTree: SpriteTree? = null
    private var loadTask: SpriteTreeDiskLoadTask? = null
    private var content: DisplayObjectContainer? = null

    /**
     * Display units a unit of the art takes in the view.
     */
    val vectorScale: Float
        get() = getLandscapeView().getVectorScale()

    fun setScale(value: Float) {
        scale = value
    }

    fun getContent(): DisplayObjectContainer? = content

    /**
     * How far the part sits in the air, which gives its light; NaN when its distance is not set.
     */
    fun getAmbientLevel(): Float = getDistance()

    fun validateContent() {
        // Content exists only while the part is both attached and wanted; if either condition
        // fails, the content is dropped.
        if (isAttached && doNeedContent()) {
            if (content == null) loadContent()
        } else {
            disposeContent()
        }
    }

    private fun loadContent() {
        val tree = spriteTree
        if (tree != null) {
            createContent(tree)
            return
        }
        // A load already running is not started twice; when it finishes, it calls validateContent.
        if (loadTask != null) return
        val task = SpriteTreeDiskLoadTask(getLandscape().renderer, path, 2)
        // Runs once when the load ends. A failed load, or one that ends after dispose, only logs,
        // so no tree is kept.
        task.onFinishSignal.addOnce {
            loadTask = null
            if (!task.isSuccess || isDisposed) {
                Logger.warning("sprite tree not loaded, path=$path")
                return@addOnce
            }
            spriteTree = task.tree
            // Checks again, since the part may have been detached or stopped needing content while
            // the tree loaded.
            validateContent()
        }
        loadTask = task
        task.start()
    }

    private fun createContent(tree: SpriteTree) {
        val c = doCreateContent(tree)
        val view = getLandscapeView()
        val holder = getContainer()
        // Moves the part's own container: a viewport 800 wide puts it at x 600, on the horizon
        // line, scaled by scale on both axes.
        holder.x = view.getViewportWidth() * X_FRACTION
        holder.y = view.getHorizonY()
        holder.scaleX = scale
        holder.scaleY = scale
        holder.addChild(c)
        content = c
        doContentInit()
    }

    private fun disposeContent() {
        val c = content ?: return
        // Cleared before doDisposeContent runs, so getContent returns null inside that hook. The
        // content is taken out of the tree here, not disposed.
        content = null
        doDisposeContent()
        c.parent?.removeChild(c)
    }

    override fun onUpdate(delta: ContextDelta) {
        doContextChange(delta)
    }

    override fun doAttach() {
        validateContent()
    }

    override fun doDetach() {
        disposeContent()
    }

    override fun doDispose() {
        loadTask?.cancel()
        spriteTree?.dispose()
        spriteTree = null
    }

    protected open fun doContextChange(delta: ContextDelta) {}

    protected abstract fun doNeedContent(): Boolean

    protected abstract fun doCreateContent(spriteTree: SpriteTree): DisplayObjectContainer

    protected open fun doContentInit() {}

    protected open fun doDisposeContent() {}

    private companion object {
        const val X_FRACTION = 0.75f
    }
}
