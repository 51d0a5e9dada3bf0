/*
 * Positions, scales, tints and fades the moon sprite from the sky model whenever the part is
 * invalidated. Model deltas touching everything or astronomy, and becoming visible, call
 * invalidate; onUpdate then runs updateMoon, which reads position, size, color, phase and moon
 * angle from the models and pushes them into the lazily built MoonView. The moon fades in as the
 * sky at the sun's gradient position darkens.
 */
package celestial

import color.ColorAlpha
import color.ColorTransform as ColorTransformUtil
import color.ColorUtil
import kotlin.math.PI
import kotlin.math.abs
import rs.lib.mp.event.Event
import rs.lib.mp.pixi.Point3
import sky.ClassicSky
import sky.SkyPart
import skymodel.SkyModelDelta

class MoonBox(sky: ClassicSky) : SkyPart(sky) {
    private var moonAlpha  = 0f
    val moonView: MoonView by lazy {
        MoonView((this.sky as ClassicSky).getAtlas())
    }
    private val tmpPoint = ColorAlpha()
    private val tmpPosition = Point3()

    init {
        this.name = "moonBox"
    }

    /**
     * Fades the moon against sky luminance at the sun's gradient position: full below 0.05, gone
     * from 0.6, linear between; luminance 0.325 gives 1 - 0.275/0.55 = 0.5.
     */
    private fun computeAlpha():Float {
        val model = this.getSkyModel()
        val angle = model.getSunAngle()
        val sunDeg = model.getGradientPosition(angle)
        val sunAngle = model.getSkyColorAt(sunDeg)
        val square = ColorUtil.getLuminance(sunAngle)

        if (square < 0.05f) {
            return 1f
        }
        if (square >= 0.6f) {
            return 0f
        }
        return 1 - ((square - 0.05f)/0.55f)
    }

    private fun updateMoon() {
        if (this.getSkyModel().isMoonHidden()) {
            moonView.visible = false
        } else {
            moonAlpha = computeAlpha()

            val visible = (moonAlpha > 0f)
            moonView.visible = visible
            if (!visible) return

            this.getSkyModel().getMoonPosition(tmpPosition)
            moonView.x = tmpPosition.x
            moonView.y = tmpPosition.y
            val y = this.getSkyModel().getMoonSize()
            // Scale is relative to a 64-unit moon, so size 32 gives 0.5; changes under 0.005 are
            // not applied.
            val scale = y/64f
            if (abs(moonView.scaleX - scale) > 0.005) {
                moonView.scaleX = scale
                moonView.scaleY = scale
            }
            val tint = this.getSkyModel().getMoonColor()
            moonView.setTint(tint)
            moonView.updateShadowFrame((getMomentModel().getAstro().getSunMoonState().moonPhase).toFloat())

            val info = checkNotNull(this.getSkyModel().momentModel.location.getInfo())
            val northernHemisphere = !(info.earthPosition.latitude < 0)
            // Southern latitudes turn the moon by pi radians; the shadow angle is -moonAngle - 90
            // degrees converted to radians, so moonAngle 0 gives -pi/2.
            val sunAngle = (-getMomentModel().getAstro().getSunMoonState().moonAngle - 90).toFloat()
            moonView.rotation = if (northernHemisphere) 0f else PI.toFloat()
            moonView.setShadowRotation(((sunAngle * PI)/180f).toFloat())
            // haze color at the moon's height, applied to the body sprite
            var moonColor = 0
            val gHSV = this.getSkyModel().getAtmosphere().getColorAt(moonView.y, tmpPoint)
            if (gHSV.alpha > 0f) {
                moonColor = ColorUtil.withAlpha(gHSV.color, gHSV.alpha)
            }
            // set color for body sprite
            val m = checkNotNull(stage)
            val colorTransform = m.getTempColorTransform()

            // The body keeps white as base, tinted by the haze color (0 when the atmosphere has no
            // alpha there) and faded by moonAlpha; stage must be set or checkNotNull throws.
            ColorTransformUtil.tint(colorTransform, 0xffffff, moonColor, moonAlpha)
            moonView.getBodySprite().colorTransform = colorTransform
        }
    }

    override fun onModelDelta(e: Event) {
        val event = e.data as SkyModelDelta
        // Only full or astronomy deltas affect the moon; other deltas skip the redraw.
        if (!(event.all || event.astro != null)) return
        invalidate()
    }

    override fun onVisibilityChanged(value: Boolean) {
        if (!value) return
        addChild(moonView)
        invalidate()
    }

    override fun onUpdate() {
        updateMoon()
    }

    companion object
}
