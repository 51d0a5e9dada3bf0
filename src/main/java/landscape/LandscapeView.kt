/*
 * Builds the view's two layers at construction and keeps the viewport state that the landscape's
 * parts read: viewport size, horizon level, vector scale and content transform. Every change to
 * the viewport size or the horizon is passed on to the sky model through updateSkyViewport once a
 * sky is set. The content container is the root the top landscape part draws in, and setTransform
 * places it.
 */
package landscape

import context.LandscapeContext
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Point3
import rs.lib.mp.pixi.Stage
import sky.Sky
import yo.lib.mp.model.landscape.LandscapeTransform
import yo.lib.mp.model.landscape.LandscapeViewManifest
import skymodel.SkyModel

/**
 * What a landscape shows on the stage: the sky at the back, the landscape's parts in front of it.
 * The horizon line splits the viewport.
 */
open class LandscapeView(private val landscape: Landscape) : DisplayObjectContainer() {
    private val skyContainer = DisplayObjectContainer()
    private val contentContainer = DisplayObjectContainer()
    private var viewportWidth = 0f
    private var viewportHeight = 0f
    /**
     * With the default of 0.6, a viewport 1000 pixels high has its horizon at y 600.
     */
    private var horizonLevel = DEFAULT_HORIZON_LEVEL
    private var vectorScale = 1f
    private var toFitViewportWidth = true
    private val transform = LandscapeTransform()

    init {
        name = "landscapeView"
        skyContainer.name = "sky"
        contentContainer.name = "content"
        // The sky container is added first, so the content container is drawn over it.
        addChild(skyContainer)
        addChild(contentContainer)
    }

    fun getContext(): LandscapeContext = landscape.context

    fun getLandscape(): Landscape = landscape

    fun getSkyContainer(): DisplayObjectContainer = skyContainer

    private var sky: Sky? = null

    /**
     * The sky shown behind the landscape; null until its art is loaded.
     */
    fun getSky(): Sky? = sky

    fun setSky(value: Sky) {
        // A new sky replaces the old one in the sky container and gets the current viewport and
        // horizon at once.
        sky?.let { skyContainer.removeChild(it) }
        sky = value
        skyContainer.addChild(value)
        updateSkyViewport()
    }

    /**
     * The root of the scene the view is shown in: the landscape's stage.
     */
    fun getRoot(): Stage = landscape.getStage()

    /**
     * The model of the sky; throws while the sky is not loaded.
     */
    fun getSkyModel(): SkyModel = checkNotNull(sky) { "sky not loaded" }.getModel()

    fun isSkyVisible(): Boolean = sky?.isVisible == true

    /**
     * How much of a disc of the given radius around a stage point is open sky, 0..1: the share
     * of it above the horizon, where the land does not stand in front of it.
     */
    fun getSkyVisibility(x: Float, y: Float, radius: Float): Float {
        // The horizon is taken to stage coordinates so that it compares with the stage point's y,
        // which grows downward.
        val horizon = skyContainer.localToGlobal(Point3(0f, getHorizonY())).y
        // A disc with no radius is a point: fully visible above the horizon, not at all on it or
        // below it.
        if (radius <= 0f) return if (y < horizon) 1f else 0f
        // This is the share of the disc's height that lies above the horizon. Example: horizon
        // 600, y 590 and radius 20 give (600 − 570) / 40 = 0.75; a disc wholly above gives more
        // than 1, which is clamped to 1.
        return ((horizon - (y - radius)) / (2 * radius)).coerceIn(0f, 1f)
    }

    private fun updateSkyViewport() {
        // Does nothing until a sky is set; setSky calls it again.
        sky?.getModel()?.setViewport(viewportWidth, viewportHeight, getHorizonY())
    }

    fun getContentContainer(): DisplayObjectContainer = contentContainer

    /**
     * The container of the land (the content in front of the sky).
     */
    fun getLandContainer(): DisplayObjectContainer = contentContainer

    /**
     * The manifest of the view the landscape shows, its default view.
     */
    fun getManifest(): LandscapeViewManifest = landscape.getInfo().manifest.defaultView

    /**
     * View pixels per pixel of the landscape's content (its photo, for a photo landscape); the
     * manifest's levels are in content pixels.
     */
    open fun getPixelScale(): Float = 1f

    /**
     * The size of the landscape's content in its own pixels; the viewport's size when the
     * landscape has no content of a fixed size.
     */
    open fun getContentWidth(): Float = viewportWidth

    open fun getContentHeight(): Float = viewportHeight

    /**
     * The content's size in view pixels.
     */
    fun getPixelWidth(): Int = (getContentWidth() * getPixelScale()).toInt()

    fun getPixelHeight(): Int = (getContentHeight() * getPixelScale()).toInt()

    /**
     * Whether the content is scaled to the viewport's width (else it keeps the transform set).
     */
    fun isToFitViewportWidth(): Boolean = toFitViewportWidth

    fun setToFitViewportWidth(value: Boolean) {
        toFitViewportWidth = value
    }

    fun getTransform(): LandscapeTransform = transform

    /**
     * Places the content by the transform: scaled, then moved by its pan.
     */
    fun setTransform(value: LandscapeTransform) {
        // Copies the values, so later changes to the argument do not move the view.
        transform.scale = value.scale
        transform.pan.x = value.pan.x
        transform.pan.y = value.pan.y
        contentContainer.scale = value.scale
        contentContainer.x = value.pan.x
        contentContainer.y = value.pan.y
    }

    fun setViewportSize(width: Float, height: Float) {
        viewportWidth = width
        viewportHeight = height
        updateSkyViewport()
    }

    /**
     * View units per unit of the landscape's vector art.
     */
    fun getVectorScale(): Float = vectorScale

    fun setVectorScale(value: Float) {
        vectorScale = value
    }

    fun getViewportWidth(): Float = viewportWidth

    fun getViewportHeight(): Float = viewportHeight

    /**
     * @param value the horizon's height from the top as a share of the viewport, 0..1
     */
    fun setHorizonLevel(value: Float) {
        horizonLevel = value
        updateSkyViewport()
    }

    fun getHorizonY(): Float = viewportHeight * horizonLevel

    private companion object {
        const val DEFAULT_HORIZON_LEVEL = 0.6f
    }
}
