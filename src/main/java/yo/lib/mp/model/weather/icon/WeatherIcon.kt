/*
 * Maps weather to frame numbers of the icon atlas and moves between the light, regular and heavy
 * frames of rain and snow. intensityBase finds the first frame of a kind, and the intensity names
 * are offsets 0 to 2 from it; every intensity method goes through it, so other frames are left
 * alone.
 */
package yo.lib.mp.model.weather.icon

/**
 * Frame indexes of the weather icon atlas and the rules around them. Rain and snow come in three
 * intensities, light, regular and heavy, in that order.
 */
object WeatherIcon {
    const val UNSUPPORTED = -2

    const val CLEAR_DAY = 0
    const val CLEAR_NIGHT = 1
    const val FAIR_DAY = 2
    const val FAIR_NIGHT = 3
    const val PARTLY_CLOUDY_DAY = 4
    const val PARTLY_CLOUDY_NIGHT = 5
    const val MOSTLY_CLOUDY_DAY = 6
    const val MOSTLY_CLOUDY_NIGHT = 7
    const val OVERCAST = 8
    const val RAIN_LIGHT = 9
    const val RAIN = 10
    const val RAIN_HEAVY = 11
    const val SNOW_LIGHT = 12
    const val SNOW = 13
    const val SNOW_HEAVY = 14
    const val MIXED = 15
    const val HAIL = 16
    const val THUNDERSTORM = 17

    /**
     * The cloud drawn over precipitation icons, and its thunderstorm form.
     */
    const val PRECIPITATION_CLOUD = 18
    const val THUNDERSTORM_CLOUD = 19

    private val INTENSITIES = arrayOf("light", "regular", "heavy")

    /**
     * True for every frame from light rain to thunderstorm, so mixed and hail count too.
     */
    @JvmStatic
    fun isPrecipitation(index: Int): Boolean = index in RAIN_LIGHT..THUNDERSTORM

    /**
     * "light", "regular" or "heavy" for rain and snow frames, "unknown" for the others.
     */
    @JvmStatic
    fun findPrecipitationIntensity(index: Int): String {
        val base = intensityBase(index) ?: return "unknown"
        // Heavy rain, 11, has base 9 and offset 2, so it gives "heavy".
        return INTENSITIES[index - base]
    }

    /**
     * The rain or snow frame of intensity that is of the same kind as index; other frames, and
     * an unknown intensity, keep index.
     */
    @JvmStatic
    fun pickFrameIndexForIntensity(index: Int, intensity: String): Int {
        val base = intensityBase(index) ?: return index
        val i = INTENSITIES.indexOf(intensity)
        if (i == -1) return index
        // Rain, 10, asked for "light" gives 9 + 0 = 9.
        return base + i
    }

    /**
     * Icon opacity for a precipitation chance: NaN (no chance given) and chances from 0.5 up
     * show the icon fully; below that it fades linearly to 0.3 at chance 0.
     */
    @JvmStatic
    fun computePrecipitationChanceAlpha(chance: Float): Float {
        if (chance.isNaN() || chance >= 0.5f) return 1f
        // Chance 0.25 gives 0.3 + 0.7 × 0.5 = 0.65; a negative chance is held at 0 and gives 0.3.
        return 0.3f + 0.7f * (chance.coerceAtLeast(0f) / 0.5f)
    }

    private fun intensityBase(index: Int): Int? = when (index) {
        in RAIN_LIGHT..RAIN_HEAVY -> RAIN_LIGHT
        in SNOW_LIGHT..SNOW_HEAVY -> SNOW_LIGHT
        else -> null
    }
}
