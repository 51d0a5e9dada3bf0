/*
 * Registers itself on construction as the static instance and as its renderer's stage, and listens
 * to the renderer's resizes. Each resize recomputes portrait from the renderer's height and width
 * and dispatches onOrientationChange only when that value flips. The theme, skin and screen scale
 * all come from the single UiManager built for this stage. The tint buffer is one shared array,
 * while colour transforms are new on each call.
 */
package rs.lib.mp.pixi

import color.ColorTransform
import p7.UiManager
import rs.lib.mp.event.Signal

/**
 * Root of a scene graph, drawn by its renderer. It is on itself, so every object added under it
 * is on the stage. It follows the renderer's size and tells when the orientation turns.
 */
open class Stage(val renderer: MpPixiRenderer) : DisplayObjectContainer() {
    private val onOrientationChange = Signal<Any?>()
    private val uiManager = UiManager(this)

    /**
     * Portrait while the renderer is at least as tall as it is wide.
     */
    private var portrait = computePortrait()

    private val screen = Screen()

    init {
        // Each new stage replaces any earlier one as Stage.instance and as the renderer's stage.
        stageRoot = this
        instance = this
        renderer.stage = this
        renderer.onResize.add { onRendererResize() }
    }

    override val stage: Stage
        get() = this

    fun isPortrait(): Boolean = portrait

    fun getUiManager(): UiManager = uiManager

    /**
     * The stage's theme: its UI manager, whose skin builder dresses the controls.
     */
    fun getTheme(): UiManager = uiManager

    val skin: UiManager
        get() = uiManager

    /**
     * A large screen, as on tablets.
     */
    fun isLarge(): Boolean = c8.AppInfo.isLargeScreen()

    fun getScreen(): Screen = screen

    /**
     * Dispatched on the renderer's thread after a resize turned the orientation.
     */
    fun getOnOrientationChange(): Signal<Any?> = onOrientationChange

    /**
     * Ties count as portrait, so a renderer still at 0x0 makes a new stage start portrait.
     */
    private fun computePortrait(): Boolean = renderer.height >= renderer.width

    private fun onRendererResize() {
        val value = computePortrait()
        // Only a flip dispatches: with the renderer at 600x800, a resize to 700x900 keeps portrait
        // true and sends nothing, while a resize to 900x700 sends once.
        if (portrait == value) return
        portrait = value
        onOrientationChange.dispatch(null)
    }

    /**
     * A colour transform to fill and hand to an object. Objects keep the array they are given
     * (the plain renderer copies nothing), so each call gives a fresh one.
     */
    fun getTempColorTransform(): FloatArray = ColorTransform.create()

    /**
     * Shared, not per caller: a second getTintBuffer() user overwrites the values before the first
     * has copied them.
     */
    private val tintBuffer = FloatArray(4)

    /**
     * An RGBA buffer to fill and copy a tint from; the same one each call.
     */
    fun getTintBuffer(): FloatArray = tintBuffer

    /**
     * The screen the stage is shown on.
     */
    inner class Screen {
        /**
         * Screen pixels per dp.
         */
        fun getScale(): Float = uiManager.getDpScale()
    }

    companion object {
        /**
         * The latest stage made.
         */
        @JvmStatic
        lateinit var instance: Stage
            private set
    }
}
