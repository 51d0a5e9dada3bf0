/*
 * Turns the moment's sun and moon positions into screen places, sizes and colours, and derives the
 * sky, haze and air colours from the sun's elevation and from the cloud cover of the moment's
 * weather. setViewport must come first: until then width and horizonY are 0, so every body
 * projects to x 0, y 0 and the haze has no height. The getters read the moment model's sun-moon
 * state on every call, and nothing about the bodies is cached here. setViewport and update tell
 * listeners through onChange, each with a SkyModelDelta that says what changed.
 */
package skymodel

import color.ColorAlpha
import color.ColorUtil
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.Point3
import yo.lib.mp.model.location.moment.MomentModel

/**
 * The sky of a landscape view: where the sun and the moon stand on the screen, how big and what
 * colour they are, the sky's colour and the haze over the horizon. Screen places follow the
 * horizontal view: the view looks towards [viewAzimuth] with [fieldOfView] degrees across its
 * width, the horizon lies at [horizonY] and a degree of elevation is as many pixels as a degree
 * across.
 */
class SkyModel(val momentModel: MomentModel) {
    /**
     * Dispatched by setViewport and update, each time with a fresh SkyModelDelta as the event's
     * payload.
     */
    val onChange = Signal<Event>()

    var width = 0f
        private set
    var height = 0f
        private set
    var horizonY = 0f
        private set

    /**
     * Screen density; art sizes are given for 1.
     */
    var scale = 1f

    /**
     * Compass direction at the middle of the screen, in degrees; project measures each body's
     * azimuth from it.
     */
    var viewAzimuth = 180.0
    /**
     * Degrees spanned by the width: with width 900 and 90 degrees, a degree is 10 pixels both
     * across and up.
     */
    var fieldOfView = 90.0

    /**
     * Made once and handed out by getAtmosphere, so callers share one instance that reads this
     * model's current state.
     */
    private val atmosphere = Atmosphere()

    fun setViewport(width: Float, height: Float, horizonY: Float) {
        this.width = width
        this.height = height
        this.horizonY = horizonY
        // A new viewport moves every body on screen, so the delta marks everything changed rather
        // than only the sun and moon.
        val delta = SkyModelDelta()
        delta.all = true
        onChange.dispatch(Event(Event.changeType, delta))
    }

    /**
     * The clouds of the weather last told, to tell their changes.
     */
    private var lastClouds: String? = null

    /**
     * Recomputes the sun and the moon for the moment and tells the listeners, with whether the
     * clouds of the moment's weather changed since the last update.
     */
    fun update() {
        // When the moment model reports no change, listeners hear nothing and lastClouds keeps its
        // value.
        if (!momentModel.update()) return
        val delta = SkyModelDelta()
        delta.astro = momentModel.getAstro().getSunMoonState()
        delta.light = true
        val sky = momentModel.weather.sky
        // The clouds, the next clouds and the overcast transition phase are joined into one key,
        // so a change in any of the three counts as a cloud change; the first update always counts
        // as one because lastClouds starts null.
        val clouds = "${sky.clouds.value}/${sky.cloudsNext.value}/${sky.overcastTransitionPhase}"
        val update = SkyModelDelta.Update()
        update.cloudsChanged = clouds != lastClouds
        // Colours follow the sun, so they are marked changed on every update that gets past the
        // check above.
        update.colorChanged = true
        lastClouds = clouds
        delta.update = update
        onChange.dispatch(Event(Event.changeType, delta))
    }

    val sunColor = SunColor()

    /**
     * The light of the air, by the sky's colour.
     */
    val temperature = Temperature()

    /**
     * How much of the sky the clouds of the moment's weather cover, 0 (clear) to 1 (overcast);
     * NaN while the clouds are unknown.
     */
    fun coverLevel(): Float {
        // The cloud value's index in CLOUDS divided by the last index, 4: "partlyCloudy" at 2
        // gives 0.5; a value not in the list gives -1 and so NaN.
        val i = CLOUDS.indexOf(momentModel.weather.sky.clouds.value)
        return if (i == -1) Float.NaN else i / (CLOUDS.size - 1f)
    }

    /**
     * How much the sun glows through the clouds: 1 under a clear (or unknown) sky, 0 overcast.
     */
    fun getGlowFactor(): Float {
        val cover = coverLevel()
        // Unknown cover counts as clear; "mostlyCloudy" (0.75) leaves a glow of 0.25.
        return if (cover.isNaN()) 1f else 1f - cover
    }

    /**
     * The sky's colour at the moment (0xRRGGBB).
     */
    fun skyLevel(): Int = getSkyColorAt(getGradientPosition(getSunAngle()))

    /**
     * The colour of the haze over the horizon at the moment (0xRRGGBB).
     */
    fun skyType(): Int = ColorUtil.mix(skyLevel(), HAZE_COLOR)

    /**
     * Daylight, 0 (night) to 1 (the sun 6 degrees up).
     */
    fun brightness(): Float = getSunIntensity()

    /**
     * The least opacity of the cloud colour: clouds stay thicker in the dark.
     */
    fun minAlpha(): Float = MIN_CLOUD_ALPHA * (1f - brightness())

    /**
     * Both read the current state on each call; sample packs getSunIntensity into the alpha, so
     * the colour fades out as the sun's disc sinks below the horizon.
     */
    inner class SunColor {
        /**
         * The sun's colour (0xRRGGBB).
         */
        fun current(): Int = getSunColor()

        /**
         * The sun's colour with its intensity as alpha (0xAARRGGBB).
         */
        fun sample(): Int = ColorUtil.withAlpha(getSunColor(), getSunIntensity())
    }

    /**
     * valueAt is 0 at distance 0 and only approaches 1 as the distance grows, so colorAt is pure
     * white at 0 and nears the air's colour far off.
     */
    inner class Temperature {
        /**
         * The air's colour (0xRRGGBB): the sky's.
         */
        val color: Int
            get() = skyLevel()

        /**
         * The share of the air's light in what is seen at a distance in metres, 0..1.
         */
        fun valueAt(distance: Float): Float = distance / (distance + AIR_DISTANCE)

        /**
         * The light seen at a distance in metres (0xRRGGBB): white near, the air's colour far.
         */
        fun colorAt(distance: Float): Int = ColorUtil.mix(0xffffff, color, valueAt(distance))
    }

    private fun state() = momentModel.getAstro().getSunMoonState()

    /**
     * The same scale serves horizontal and vertical degrees; it is 0 until setViewport gives a
     * width.
     */
    private fun pixelsPerDegree(): Float = (width / fieldOfView).toFloat()

    private fun project(elevation: Double, azimuth: Double, out: Point3): Point3 {
        // Kotlin's % keeps the dividend's sign, so d lies in -360..360 before it is folded into
        // -180..180: with the view at 10, azimuth 350 gives 340, folded to -20, just left of
        // centre.
        var d = (azimuth - viewAzimuth) % 360.0
        if (d > 180.0) d -= 360.0
        if (d < -180.0) d += 360.0
        val ppd = pixelsPerDegree()
        // Example: width 900, fieldOfView 90, view 180; the sun at azimuth 200 and elevation 5
        // lands at x 450 + 20 * 10 = 650 and 50 pixels above horizonY, since y shrinks as
        // elevation grows.
        out.x = width / 2f + d.toFloat() * ppd
        out.y = horizonY - elevation.toFloat() * ppd
        return out
    }

    /**
     * Sun elevation in degrees.
     */
    fun getSunAngle(): Float = state().sunPosition.elevation.toFloat()

    fun getSunPosition(out: Point3): Point3 {
        val p = state().sunPosition
        return project(p.elevation, p.azimuth, out)
    }

    fun getMoonPosition(out: Point3): Point3 {
        val p = state().moonPosition
        return project(p.elevation, p.azimuth, out)
    }

    /**
     * Uses the same HORIZON_DIP as isMoonHidden and getSunIntensity, so the sun counts as visible
     * exactly while its intensity is above 0; intensity is (elevation + 0.833) / 6.833, so 2.583
     * degrees gives 0.5.
     */
    fun isSunVisible(): Boolean = state().sunPosition.elevation > HORIZON_DIP

    fun isMoonHidden(): Boolean = state().moonPosition.elevation <= HORIZON_DIP

    /**
     * Art size for density 1 times scale: 66 at 1, 132 at 2.
     */
    fun getSunSize(): Float = SUN_SIZE * scale

    fun getMoonSize(): Float = MOON_SIZE * scale

    /**
     * 0 with the sun's disc gone below the horizon, 1 from 6 degrees up.
     */
    fun getSunIntensity(): Float =
        ((state().sunPosition.elevation - HORIZON_DIP) / (6.0 - HORIZON_DIP)).coerceIn(0.0, 1.0).toFloat()

    /**
     * Red on the horizon, turning white-yellow as the sun climbs to 20 degrees.
     */
    fun getSunColor(): Int {
        // Linear over 0..20 degrees: at 10 degrees k is 0.5; below the horizon the colour stays at
        // the low end, above 20 at the high end.
        val k = (getSunAngle() / 20f).coerceIn(0f, 1f)
        return ColorUtil.mix(SUN_LOW_COLOR, SUN_HIGH_COLOR, k)
    }

    /**
     * Warm white at night, paler in daylight.
     */
    fun getMoonColor(): Int {
        // Spans sun elevations -6 to 6: with the sun at 0 the moon is halfway between its night
        // and day colours.
        val k = ((getSunAngle() + 6f) / 12f).coerceIn(0f, 1f)
        return ColorUtil.mix(MOON_NIGHT_COLOR, MOON_DAY_COLOR, k)
    }

    /**
     * Place on the sky gradient of a sun elevation in degrees: 0 at astronomical night (-18), 1
     * from 30 up.
     */
    fun getGradientPosition(sunElevation: Float): Float =
        ((sunElevation - GRADIENT_LOW) / (GRADIENT_HIGH - GRADIENT_LOW)).coerceIn(0f, 1f)

    /**
     * Sky colour at a gradient position, see [getGradientPosition].
     */
    fun getSkyColorAt(position: Float): Int {
        val p = position.coerceIn(0f, 1f)
        // Finds the first stop at or above p and blends the colours on either side: the sun at -3
        // gives position 15 / 48 = 0.3125, halfway between stops 0.25 and 0.375, so k is 0.5
        // between colours 1 and 2.
        for (i in 1 until GRADIENT_STOPS.size) {
            if (p <= GRADIENT_STOPS[i]) {
                val k = (p - GRADIENT_STOPS[i - 1]) / (GRADIENT_STOPS[i] - GRADIENT_STOPS[i - 1])
                return ColorUtil.mix(GRADIENT_COLORS[i - 1], GRADIENT_COLORS[i], k)
            }
        }
        // Reached only by a NaN position, which passes coerceIn unchanged and matches no stop.
        return GRADIENT_COLORS[GRADIENT_COLORS.size - 1]
    }

    fun getAtmosphere(): Atmosphere = atmosphere

    /**
     * The haze over the horizon: the sky's colour, thickest on the horizon and gone 15 degrees up.
     */
    inner class Atmosphere {
        fun getColorAt(y: Float, out: ColorAlpha): ColorAlpha {
            // The haze reaches 15 degrees of elevation, in pixels: 150 at 10 pixels per degree.
            val hazeHeight = HAZE_DEGREES * pixelsPerDegree()
            val above = horizonY - y
            // k is 1 at and below the horizon and falls linearly to 0 at the haze's top: 75 pixels
            // up in a 150-pixel haze gives 0.5 and an alpha of 0.35. Before setViewport the haze
            // height is 0, and so is the alpha.
            val k = if (hazeHeight <= 0f) 0f else (1f - above / hazeHeight).coerceIn(0f, 1f)
            // The same colour skyLevel gives, so the haze blends into the sky above it.
            out.color = getSkyColorAt(getGradientPosition(getSunAngle()))
            out.alpha = HAZE_ALPHA * k
            return out
        }
    }

    /**
     * correctLightAlpha squares an alpha, so 0.5 becomes 0.25 while 0 and 1 stay as they are.
     */
    companion object {
        /**
         * Elevation of a body whose upper edge touches the horizon, refraction counted.
         */
        const val HORIZON_DIP = -0.833

        const val SUN_SIZE = 66f
        const val MOON_SIZE = 64f

        private const val SUN_LOW_COLOR = 0xff5a1f
        private const val SUN_HIGH_COLOR = 0xfff6e0
        private const val MOON_NIGHT_COLOR = 0xfff4dc
        private const val MOON_DAY_COLOR = 0xe8f0ff

        /**
         * Sun elevations that map to gradient positions 0 and 1, giving (e + 18) / 48, so the sun
         * at 6 lands exactly on stop 0.5.
         */
        private const val GRADIENT_LOW = -18f
        private const val GRADIENT_HIGH = 30f
        /**
         * Ascending positions, one per colour in GRADIENT_COLORS; getSkyColorAt relies on both
         * arrays having the same length, with the first stop at 0 and the last at 1.
         */
        private val GRADIENT_STOPS = floatArrayOf(0f, 0.25f, 0.375f, 0.5f, 1f)
        private val GRADIENT_COLORS = intArrayOf(0x070b1c, 0x1c2a52, 0xf0956a, 0x8fb8ea, 0x4a8fe0)

        /**
         * Ordered from clear to overcast; coverLevel takes a cloud value's index here as its
         * cover, so the order carries meaning.
         */
        private val CLOUDS = listOf("clear", "fair", "partlyCloudy", "mostlyCloudy", "overcast")
        private const val HAZE_COLOR = 0xdde6f0
        private const val MIN_CLOUD_ALPHA = 0.6f
        /**
         * Distance in metres at which Temperature.valueAt reaches 0.5: 3000 gives 3000 / 6000.
         */
        private const val AIR_DISTANCE = 3000f

        private const val HAZE_DEGREES = 15f
        private const val HAZE_ALPHA = 0.7f

        /**
         * The haze tints the light of a body less than the sky behind it.
         */
        fun correctLightAlpha(alpha: Float): Float = alpha * alpha
    }
}
