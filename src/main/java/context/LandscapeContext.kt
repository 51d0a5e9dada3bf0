/*
 * Ties one landscape's drawing to its location's moment. Every change of the moment model runs
 * update, which recomputes the sun and moon, the local day, the new-year season and the calendar
 * season, and then dispatches a ContextDelta on onChange. setLocationInfo or setLocation must come
 * first, since update does nothing without a position. The sun elevation then feeds computeLight,
 * fillColorTransform and Light.isNight, the weather's visibility feeds Air.getFogColor, and
 * tickEvent relays ticks to thunder.
 */
package context

import app.task.SoundManager
import app.task.SoundPool
import astro.SunMoonState
import color.ColorUtil
import geo.EarthPosition
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.Stage
import rs.lib.mp.time.Moment
import yo.lib.mp.model.location.moment.MomentModel
import thunderbolt.Thunder
import time.TimeUtil
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.weather.MomentWeather
import yo.lib.mp.model.LandscapeManager
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.climate.SeasonMap

/**
 * What the parts and tasks of one landscape share: its model and the tick that drives them, the
 * moment model of the window's location (the place and moment it shows and the weather then; each
 * [MomentModel.onChange] updates the context), the sun and moon there, the season and the light
 * that follow.
 */
class LandscapeContext(val model: SoundManager, @JvmField val momentModel: MomentModel) {
    /**
     * The stage the landscape is shown on.
     */
    lateinit var stage: Stage

    /**
     * Whether the landscape's layers may move against each other (parallax); an editor turns it
     * off while it measures the landscape.
     */
    var isParallaxEnabled = true

    /**
     * Finds the landscapes by their ids.
     */
    val landscapeManager: LandscapeManager
        get() = YoModel.landscapeManager

    /**
     * Dispatched on every landscape tick with the time passed since the previous one.
     */
    val tickEvent = Signal<DeltaEvent?>()

    /**
     * Dispatched after [update] found something changed.
     */
    val onChange = Signal<ContextDelta>()

    val moment: Moment
        get() = momentModel.moment

    var earthPosition: EarthPosition? = null
        private set

    val sunMoonState: SunMoonState
        get() = momentModel.getAstro().getSunMoonState()

    val air = Air()

    val thunder = Thunder(this)

    init {
        momentModel.onChange.add { update() }
        // A tick whose delta is missing or is not a Long passes 0 to thunder.
        tickEvent.add { e -> thunder.tick(e?.delta as? Long ?: 0L) }
    }

    fun getWeather(): MomentWeather = momentModel.weather

    /**
     * Shows the place of the location info: its position and time zone, for the moment model too.
     */
    fun setLocationInfo(info: LocationInfo) {
        // getOffset at moment.gmt includes daylight saving at that moment; without a time zone in
        // the server info, the moment keeps its current zone.
        val zone = info.serverInfo.timeZone?.let { java.util.TimeZone.getTimeZone(it) }
        val hours = if (zone == null) moment.timeZone else zone.getOffset(moment.gmt) / TimeUtil.HOUR.toFloat()
        setLocation(info.earthPosition, hours)
        momentModel.apply()
    }

    val light = Light()

    val newYearMonitor = NewYearMonitor()

    /**
     * Long.MIN_VALUE matches no real day, so the first update always reports a day change.
     */
    private var localDay = Long.MIN_VALUE

    private val seasonState = SeasonState()

    /**
     * Plays the landscape's sounds; null while sound is off.
     */
    private var soundPool: SoundPool? = null

    fun getSoundPool(): SoundPool? = soundPool

    fun setSoundPool(value: SoundPool?) {
        soundPool = value
    }

    fun getSeasonState(): SeasonState = seasonState

    fun setLocation(position: EarthPosition, timeZone: Float) {
        earthPosition = position
        moment.timeZone = timeZone
    }

    /**
     * Sun elevation in degrees at the place and moment; NaN before a location is set.
     */
    fun getSunElevation(): Double = if (earthPosition == null) Double.NaN else sunMoonState.sunPosition.elevation

    /**
     * Recomputes the sun, the moon and the season for the current moment and dispatches what
     * changed.
     */
    fun update(all: Boolean = false) {
        val position = earthPosition ?: return
        val gmt = moment.gmt
        // This is read before the state is updated, so the light flag compares the previous
        // elevation with the new one.
        val elevation = getSunElevation()
        sunMoonState.update(gmt, position)
        val delta = ContextDelta()
        delta.all = all
        // moment is always set, so every update that has a position dispatches onChange.
        delta.moment = true
        delta.light = getSunElevation() != elevation
        val local = TimeUtil.gmtToLocal(gmt, moment.timeZone)
        // floorDiv keeps times before the epoch on the right day: one ms before local midnight of
        // day 0 falls on day -1.
        val day = Math.floorDiv(local, TimeUtil.DAY)
        delta.day = day != localDay
        localDay = day
        newYearMonitor.update(local)
        // setSeasonId reports a change only when the shown season changes, so while a season is
        // forced this flag stays false.
        delta.season = seasonState.setSeasonId(SeasonMap.forLatitude(position.latitude).getSeasonIdAt(local))
        if (!delta.isEmpty()) onChange.dispatch(delta)
    }

    /**
     * Daylight on a material: 0 well after dusk up to 1 with the sun 10 degrees up. Snow keeps
     * more light at night than other materials.
     */
    fun computeLight(materialName: String): Float {
        val elevation = getSunElevation()
        val night = if (materialName == "snow") SNOW_NIGHT_LIGHT else NIGHT_LIGHT
        // Before a location is set the elevation is NaN, and the material gets full light.
        if (elevation.isNaN()) return 1f
        // At -1 degrees k = 11 / 22 = 0.5, giving 0.15 + 0.85 * 0.5 = 0.575; at or below -12
        // degrees the night level is returned, and at or above 10 degrees the result is 1.
        val k = ((elevation - DUSK_ELEVATION) / (DAY_ELEVATION - DUSK_ELEVATION)).coerceIn(0.0, 1.0).toFloat()
        return night + (1f - night) * k
    }

    /**
     * Fills multipliers (0-2) and offsets (4-6) of a colour transform for a material seen at a
     * distance in metres: lit by [computeLight], and the farther, the more it takes the air's
     * light instead of its own.
     */
    fun fillColorTransform(ct: FloatArray, distance: Float, materialName: String) {
        val light = computeLight(materialName)
        val d = if (distance.isNaN() || distance < 0f) 0f else distance
        // Haze grows toward HAZE_MAX with distance and reaches half of it at HAZE_DISTANCE: 3000 m
        // gives 0.3, so with full light the multipliers are 0.7 and the offsets 0.24. Indices 3
        // and 7 are left as they are.
        val haze = HAZE_MAX * d / (d + HAZE_DISTANCE)
        for (i in 0..2) {
            ct[i] = light * (1f - haze)
            ct[4 + i] = light * haze * AIR_BRIGHTNESS
        }
    }

    /**
     * The air of the moment's weather between the viewer and what is seen.
     */
    inner class Air {
        /**
         * The fog seen over a distance in metres, 0xAARRGGBB: the alpha is how much of the view
         * the fog takes, by the weather's visibility; none while that is not known.
         */
        fun getFogColor(distance: Float): Int {
            val visibility = getWeather().visibility.value
            // Alpha 0 hides the fog while the visibility is unknown or not positive.
            if (visibility.isNaN() || visibility <= 0f) return ColorUtil.withAlpha(FOG_COLOR, 0f)
            // At a distance equal to the visibility the alpha is one half: 1000 m seen with 1000 m
            // visibility gives 0.5, and the alpha nears 1 as the distance grows.
            return ColorUtil.withAlpha(FOG_COLOR, distance / (distance + visibility))
        }
    }


    /**
     * Before a location is set the elevation is NaN, which is not below -6, so it is not night.
     */
    inner class Light {
        /**
         * Night: the sun is deeper than civil twilight, 6 degrees under the horizon.
         */
        fun isNight(): Boolean = getSunElevation() < NIGHT_ELEVATION
    }


    private companion object {
        const val FOG_COLOR = 0xc8ccd0
        const val NIGHT_ELEVATION = -6.0
        const val DUSK_ELEVATION = -12.0
        const val DAY_ELEVATION = 10.0
        const val NIGHT_LIGHT = 0.15f
        const val SNOW_NIGHT_LIGHT = 0.3f
        const val HAZE_MAX = 0.6f
        const val HAZE_DISTANCE = 3000f
        const val AIR_BRIGHTNESS = 0.8f
    }
}
