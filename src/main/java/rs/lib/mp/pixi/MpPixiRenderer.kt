/*
 * Holds the renderer state that scene code reads and drives (size, texture and shader managers,
 * the stage, the root transform and the render signals) while drawing nothing. setSize()
 * dispatches onResize only on a real change, and beginRender()/endRender() bracket a frame and
 * gate renderObject(). dispose() disposes the signals. Posted work goes to the controller's
 * thread, and the inner ThreadPool forwards its posting and scheduling there too, so pooled loads
 * share that one thread.
 */
package rs.lib.mp.pixi

import gl.ShaderManager
import rs.lib.mp.event.Signal
import rs.lib.mp.thread.ThreadController
import rs.lib.mp.thread.Threads

/**
 * Stand-in for the GL renderer that the landscape is drawn with; Robolectric has no OpenGL, so it
 * draws nothing. The native Spine calls take it as their renderer handle. It keeps the state its
 * users read: size, managers, the root transform, and the signals of a GL surface.
 */
open class MpPixiRenderer(
    /**
     * The thread the renderer runs on; posted work runs there.
     */
    val threadController: ThreadController = Threads.mainThread()
) {
    val textureManager = TextureManager()

    /**
     * Where the renderer's loads (sprite trees) are built; the plain renderer has only its own
     * thread.
     */
    val threadPool = ThreadPool()

    /**
     * The stage drawn by the renderer, once one is made.
     */
    var stage: Stage? = null
    val shaderManager = ShaderManager()

    var width = 0f
        private set
    var height = 0f
        private set

    /**
     * A 2D affine transform put before every object's world transform; null for none.
     */
    var rootTransform: FloatArray? = null

    /**
     * Dispatched after the size changed.
     */
    val onResize = Signal<Any?>()

    /**
     * Dispatched when a frame begins.
     */
    val onBeforeRender = Signal<Any?>()

    /**
     * Animations (fades and the like) are shown at their end at once while this is set.
     */
    var animationDisabled = false

    /**
     * Dispatched when the GL surface is lost, so GL objects are made again on the next one.
     */
    val onSurfaceDropped = Signal<Any?>()

    private var disposed = false

    /**
     * Set between beginRender() and endRender().
     */
    var isRendering = false
        private set

    fun isDisposed(): Boolean = disposed

    fun isAnimationDisabled(): Boolean = animationDisabled

    fun post(block: () -> Unit) {
        threadController.post(block)
    }

    fun setSize(width: Float, height: Float) {
        // The same size again returns early, so listeners such as the stage's orientation check
        // run only on a change; setSize(800f, 600f) twice dispatches once.
        if (this.width == width && this.height == height) return
        this.width = width
        this.height = height
        onResize.dispatch(null)
    }

    fun beginRender() {
        // The flag is set before onBeforeRender is dispatched, so listeners may already call
        // renderObject().
        isRendering = true
        onBeforeRender.dispatch(null)
    }

    /**
     * Draws nothing: there is no GL surface.
     */
    fun renderObject(dob: DisplayObject) {
        check(isRendering) { "renderObject() outside beginRender()/endRender(), name=${dob.name}" }
    }

    fun endRender() {
        isRendering = false
    }

    fun dispose() {
        // Only marks the renderer; the stage and managers are left as they are, and the flag is
        // read back through isDisposed().
        disposed = true
        onResize.dispose()
        onSurfaceDropped.dispose()
        onBeforeRender.dispose()
    }

    /**
     * Has no threads of its own: init() takes the renderer controller's thread, and post, schedule
     * and runPending are forwarded to that controller, so pooled work runs on the renderer's
     * thread.
     */
    inner class ThreadPool : ThreadController() {
        fun init() {
            thread = threadController.thread
        }

        override fun post(block: () -> Unit) = threadController.post(block)

        override fun schedule(block: () -> Unit, delayMs: Long) = threadController.schedule(block, delayMs)

        override fun runPending() = threadController.runPending()
    }
}
