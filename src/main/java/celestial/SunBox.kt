/*
 * Drives the sun sprite from the sky and moment models on each invalidation: hides it when the
 * model says the sun is not visible, otherwise positions and scales it, sizes the crown from solar
 * elevation, and tints body and crown with the sun color blended with atmosphere haze. Deltas for
 * everything, astronomy or light, and becoming visible, trigger invalidate; onUpdate performs the
 * work. The SunView is created lazily on first access.
 */
package celestial

import color.ColorAlpha
import color.ColorTransform as ColorTransformUtil
import color.ColorUtil
import kotlin.math.abs
import rs.lib.mp.event.Event
import rs.lib.mp.pixi.Point3
import sky.ClassicSky
import sky.Sky
import sky.SkyPart
import skymodel.SkyModel
import skymodel.SkyModelDelta
import skymodel.SunCrownScaleCurve

class SunBox(sky: Sky) : SkyPart(sky) {
    private val sunViewLazy = lazy {
        name = "SunBox"
        SunView((sky as ClassicSky).getAtlas())
    }
    fun getSunView(): SunView = sunViewLazy.value
    private val tmpPoint = ColorAlpha()
    private val tmpPosition = Point3()
    private val sizeCurve = SunCrownScaleCurve()

    private fun update() {
        val model = this.getSkyModel()
        val visible = model.isSunVisible()
        getSunView().visible = visible
        if (!visible) return

        val tmpPos = model.getSunPosition(tmpPosition)
        getSunView().x = tmpPos.x
        getSunView().y = tmpPos.y
        // Scale is against a 66-unit sun, so size 33 gives 0.5; differences up to 0.01 are left
        // unapplied.
        val fraction = model.getSunSize() / 66f
        if (abs(getSunView().scaleX - fraction) > 0.01) {
            getSunView().scaleX = fraction
            getSunView().scaleY = fraction
        }
        updateSunScale()
        updateColors()
    }

    private fun updateSunScale() {
        val sunMoonState = getMomentModel().getAstro().getSunMoonState()
        val state = sunMoonState.sunPosition.elevation
        val y1 = sizeCurve.get(state.toFloat()) as Float
        val unit = getSunView().getCrown()

        // The crown follows the elevation curve times 1.2, so a curve value of 1 gives 1.2.
        unit.scaleX = y1*0.6f*2f
        unit.scaleY = y1*0.6f*2f
    }

    private fun updateColors() {
        val color = this.getSkyModel().getSunColor()
        val tmpPos = this.getSkyModel().getSunPosition(tmpPosition)
        val gHSV = this.getSkyModel().getAtmosphere().getColorAt(tmpPos.y,tmpPoint)
        var lightColor = 0

        if (gHSV.alpha != 0f) {
            // Light color stays 0 when the haze is fully transparent; otherwise its alpha goes
            // through SkyModel.correctLightAlpha.
            lightColor = ColorUtil.withAlpha(gHSV.color, SkyModel.correctLightAlpha(gHSV.alpha))
        }

        val m = checkNotNull(stage)
        val colorTransform = m.getTempColorTransform()

        ColorTransformUtil.tint(colorTransform,color,lightColor)
        getSunView().getSunBody().colorTransform = colorTransform
        getSunView().getCrown().colorTransform = colorTransform
        val  darkness = this.getSkyModel().getSunIntensity()
        // Intensity 0 leaves the body at 0.1 alpha with the crown invisible; intensity 1 gives 0.9
        // and 1.
        getSunView().getSunBody().alpha = 0.1f + (0.8f*darkness)
        getSunView().getCrown().alpha = darkness
    }

    override fun onModelDelta(e: Event) {
        val event = e.data as SkyModelDelta
        if (!event.all &&  event.astro == null && !event.light) return
        this.invalidate()
    }

    override fun onVisibilityChanged(value: Boolean) {
        if (!value) return
        if (getSunView().parent == null) this.addChild(getSunView())
        this.invalidate()
    }

    override fun onUpdate() {
        update()
    }
}
