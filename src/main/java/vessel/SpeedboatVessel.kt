/*
 * Changes only the rocking period, 0.8 s against the base's 4 s, so its art bobs five times as
 * often.
 */
package vessel

import ocean.life.OceanLifePart

/**
 * A speedboat: it rocks fast as it bounces over the waves.
 */
class SpeedboatVessel(part: OceanLifePart, name: String, info: VesselBase.Companion.VesselInfo) : VesselBase(part, name, info) {
    override fun bobPeriod(): Float = 0.8f
}
