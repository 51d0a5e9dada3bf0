/*
 * Draws a glow sprite around the sun in landscape space, refreshed on each sky model change while
 * the view is on stage. update hides the glow when the sun, the sky or the sampled sky area is not
 * visible, or when overcast is complete; otherwise it places, scales and tints the glow. Its alpha
 * multiplies the angle curve, the sky visibility around the sun, fog density, overcast and sun
 * intensity, and its color is the sun color darkened by overcast and tinted with the fog color.
 */
package celestial

import color.ColorTransform as ColorTransformUtil
import color.Hsv
import color.ColorUtil as HsvConverter
import landscape.LandscapeView
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Image
import rs.lib.mp.pixi.Point3
import skymodel.GlowAlphaCurve
import skymodel.GlowScaleCurve
import util.MathUtil

class SunGlow(landscapeView: LandscapeView) : DisplayObjectContainer() {
    private val landscapeView: LandscapeView
    private val glowSprite: Image
    private val modelListener: EventListener<Event>
    private val tmpColor = Hsv()
    private val tmpPosition = Point3()
    private val alphaCurve = GlowAlphaCurve()
    private val scaleCurve = GlowScaleCurve()

    init {
        this.landscapeView = landscapeView
        val skyBitmap = landscapeView.getRoot()
        val bitmapTexture = skyBitmap.renderer
        val atlas = bitmapTexture.textureManager
        val texture = atlas.getTextureAtlas()
        val regionTexture = texture.findTexture("glow")
        val view = Image(regionTexture)
        view.pivotX = view.width/2f
        view.pivotY = view.height/2f
        view.visible = false
        addChild(view)
        this.glowSprite = view

        this.modelListener = object : EventListener<Event> {
            override fun onEvent(value: Event) {
                update()
            }
        }
    }

    /**
     * Inputs above 0.7 become 1, others are divided by 0.7 with nonzero results raised to at least
     * 0.4: 0.35 gives 0.5, 0.14 gives 0.2 then 0.4, and 0 stays 0.
     */
    private fun clampAlpha (value: Float):Float {
        var alpha = value
        if (alpha > 0.7f) {
            alpha = 1f
        } else alpha /= 0.7f

        if (alpha != 0f && alpha < 0.4f) {
            alpha = 0.4f
        }
        return alpha
    }

    private fun update() {
        val stage = checkNotNull(this.stage)
        val landscapeView = landscapeView
        val weatherContext = landscapeView.getContext()
        val skyModel = landscapeView.getSkyModel()
        val visible = skyModel.isSunVisible()
        val okVisible = if(visible) landscapeView.isSkyVisible() else false

        if (!okVisible) {
            glowSprite.visible = false
            return
        }

        skyModel.getSunPosition(tmpPosition)
        val skyContainer = landscapeView.getSkyContainer()
        // Visibility is sampled in global coordinates over half the scaled sun size, then the
        // point is converted back to sky-container space for placement.
        skyContainer.localToGlobal(tmpPosition, tmpPosition)
        val radius = skyModel.getSunSize() * skyModel.scale
        val cleanRadius = distanceLocalToGlobal(radius/2f)
        val skyPixel = landscapeView.getSkyVisibility(tmpPosition.x, tmpPosition.y, cleanRadius)
        val luminosity = skyPixel * skyModel.getGlowFactor()
        val visible2 = (luminosity > 0f)
        landscapeView.getSkyContainer().globalToLocal(tmpPosition, tmpPosition)
        val x = tmpPosition.x
        val y = tmpPosition.y

        var overcast = weatherContext.getWeather().sky.overcastTransitionPhase
        val visibility2 = (overcast != 1f)
        val visibilityOK = visibility2 && visible2
        glowSprite.visible = visibilityOK
        if (!visibilityOK) return
        val doubleOvercast = overcast * 2
        // Overcast fades the glow twice as fast: 0.25 gives a factor of 0.5, and 0.5 or more gives
        // 0.
        overcast = (1 - 1f.coerceAtMost(doubleOvercast))
        val degree = skyModel.getSunAngle()

        val curveY = alphaCurve.get(degree) as Float
        val wAlpha = clampAlpha(luminosity)
        val temp = weatherContext.air.getFogColor(4500f)
        // The top byte of the fog color at 4500 is its alpha; zero leaves the factor at 1,
        // otherwise MathUtil.map is given the range 180..255 onto 1..0.
        val animalAlpha = (temp shr 24 and 0xff).toFloat()
        var animalFactor = 1f
        if (animalAlpha > 0f) animalFactor = MathUtil.map(animalAlpha, 180f, 255f,1f,0f)
        val alpha = 0.8f * curveY * wAlpha * animalFactor * overcast * (0.1f + (0.9f*skyModel.getSunIntensity()))
        val scaleFactor = scaleCurve.get(degree) as Float
        glowSprite.scaleX = skyModel.scale * scaleFactor * 15
        glowSprite.scaleY = skyModel.scale * scaleFactor * 15
        glowSprite.x = x
        glowSprite.y = y
        HsvConverter.toHsv(skyModel.getSunColor(), tmpColor)
        tmpColor.setBrightness(tmpColor.getBrightness() * (1f - doubleOvercast))
        val skyColor = HsvConverter.toRgb(tmpColor)
        val colorTransform = stage.getTempColorTransform()

        ColorTransformUtil.tint(colorTransform, skyColor, temp, alpha)
        glowSprite.colorTransform = colorTransform
    }

    override fun doStageAdded() {
        // update needs a stage, so the listener is only registered while on stage, and the first
        // update runs immediately.
        landscapeView.getSkyModel().onChange.add(modelListener)
        this.update()
    }

    override fun doStageRemoved() {
        landscapeView.getSkyModel().onChange.remove(modelListener)
    }
}
