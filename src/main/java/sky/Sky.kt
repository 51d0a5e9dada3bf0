/*
 * A display container named sky that owns a SkyModel and, once given a landscape, updates that
 * model on each of the landscape context's changes. Parts reach the model, landscape and renderer
 * through it. getLandscape and getRenderer throw IllegalStateException before setLandscape. Top
 * and bottom heights come straight from the model.
 */
package sky

import context.ContextDelta
import landscape.Landscape
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.MpPixiRenderer
import skymodel.SkyModel

/**
 * The sky layer of a landscape view; its parts (sun, moon, clouds...) draw what its model says.
 * Once it belongs to a landscape, its model follows the landscape context's changes.
 */
open class Sky(private val model: SkyModel) : DisplayObjectContainer() {
    private var landscape: Landscape? = null

    /**
     * Any context change updates the model, whatever the delta holds.
     */
    private val contextListener = EventListener<ContextDelta> { model.update() }

    init {
        name = "sky"
    }

    fun getModel(): SkyModel = model

    /**
     * The landscape the sky belongs to; set before its parts are added.
     */
    fun getLandscape(): Landscape = checkNotNull(landscape) { "sky has no landscape" }

    /**
     * The landscape the sky belongs to; null for a sky shown on its own.
     */
    fun findLandscape(): Landscape? = landscape

    fun setLandscape(value: Landscape) {
        // Unhooks from any previous landscape first, so only one context ever drives the model.
        landscape?.context?.onChange?.remove(contextListener)
        landscape = value
        value.context.onChange.add(contextListener)
    }

    fun getRenderer(): MpPixiRenderer = getLandscape().renderer

    /**
     * How much of the sky the clouds cover, 0..1; 0 while the clouds are unknown.
     */
    fun getCoverage(): Float {
        val level = model.coverLevel()
        // A NaN level becomes 0; other values pass through unclamped.
        return if (level.isNaN()) 0f else level
    }

    /**
     * The sky reaches down to the horizon; below it, down to the viewport's bottom edge, the
     * land stands in front of it. Heights from the top of the viewport.
     */
    fun getTopHeight(): Float = model.height

    fun getBottomHeight(): Float = model.horizonY

    fun getHeightScale(): Float = 1f

    fun addPart(part: SkyPart) {
        addChild(part)
    }

    override fun doDispose() {
        // Unhooks before the container is disposed, so the model stops following the context.
        landscape?.context?.onChange?.remove(contextListener)
        super.doDispose()
    }
}
