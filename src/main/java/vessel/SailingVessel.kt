/*
 * Sailing vessels take their speed from the landscape's wind through one shared WindModel, which
 * also spaces them out in weak and storm winds.
 */
package vessel

import context.LandscapeContext
import ocean.life.OceanLifePart

/**
 * A vessel under sail (a yacht, a sailing or pirate ship): it goes with the wind of the
 * landscape's moment, faster in a stronger wind ([windModel]).
 */
class SailingVessel(part: OceanLifePart, name: String, info: VesselBase.Companion.VesselInfo) : VesselBase(part, name, info) {
    /**
     * Wind over 4 m/s, clamped to 0.25..2.5: 2 m/s gives 0.5, 12 m/s gives 2.5 instead of 3, and
     * an unknown (NaN) wind gives 1.
     */
    override fun speedFactor(): Float = windModel.speedFactor(part.getContext())

    companion object {
        val windModel = WindModel()

        class WindModel {
            /**
             * The wind speed of the moment in m/s; [DEFAULT_WIND] while the weather is unknown.
             */
            fun windSpeed(context: LandscapeContext): Float {
                val speed = context.getWeather().wind.speed.value
                return if (speed.isNaN()) DEFAULT_WIND else speed
            }

            /**
             * A sail's speed against its speed in a [DEFAULT_WIND] wind: a light wind slows it,
             * a stronger one drives it faster.
             */
            fun speedFactor(context: LandscapeContext): Float = (windSpeed(context) / DEFAULT_WIND).coerceIn(MIN_FACTOR, MAX_FACTOR)

            /**
             * The mean seconds between two sailing vessels: few go out in a calm or in a storm.
             */
            fun adjustSpeed(context: LandscapeContext, baseSpeed: Float): Float {
                val wind = windSpeed(context)
                return when {
                    // At 15 m/s and above the mean gap is four times as long.
                    wind >= STORM_WIND -> baseSpeed * 4
                    // Below 4 m/s the gap scales by 4/wind with the wind floored at 1, which also
                    // keeps a calm from dividing by zero: base 100 gives 200 at 2 m/s and 400 at
                    // 0.5 m/s.
                    wind < DEFAULT_WIND -> baseSpeed * DEFAULT_WIND / wind.coerceAtLeast(1f)
                    else -> baseSpeed
                }
            }
        }

        const val DEFAULT_WIND = 4f
        const val STORM_WIND = 15f
        const val MIN_FACTOR = 0.25f
        const val MAX_FACTOR = 2.5f
    }
}
