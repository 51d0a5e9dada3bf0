package landscape

import context.LandscapeContext
import rs.lib.mp.pixi.DisplayObjectContainer
import sky.Sky

/**
 * What a landscape shows on the stage: the sky at the back, the landscape's parts in front of it.
 * The horizon line splits the viewport.
 */
class LandscapeView(val landscape: Landscape) : DisplayObjectContainer() {
    private val skyContainer = DisplayObjectContainer()
    private val contentContainer = DisplayObjectContainer()
    private var viewportWidth = 0f
    private var viewportHeight = 0f
    private var horizonLevel = DEFAULT_HORIZON_LEVEL
    private var vectorScale = 1f

    init {
        name = "landscapeView"
        skyContainer.name = "sky"
        contentContainer.name = "content"
        addChild(skyContainer)
        addChild(contentContainer)
    }

    fun getContext(): LandscapeContext = landscape.context

    fun getSkyContainer(): DisplayObjectContainer = skyContainer

    private var sky: Sky? = null

    /**
     * The sky shown behind the landscape; null until its art is loaded.
     */
    fun getSky(): Sky? = sky

    fun setSky(value: Sky) {
        sky?.let { skyContainer.removeChild(it) }
        sky = value
        skyContainer.addChild(value)
        updateSkyViewport()
    }

    private fun updateSkyViewport() {
        sky?.getModel()?.setViewport(viewportWidth, viewportHeight, getHorizonY())
    }

    fun getContentContainer(): DisplayObjectContainer = contentContainer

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
