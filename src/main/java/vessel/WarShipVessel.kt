/*
 * Changes only the rocking period: 8 s against the base's 4 s, so it bobs half as often.
 */
package vessel

import ocean.life.OceanLifePart

/**
 * A warship or a submarine: heavy, it rocks slowly.
 */
class WarShipVessel(part: OceanLifePart, name: String, info: VesselBase.Companion.VesselInfo) : VesselBase(part, name, info) {
    override fun bobPeriod(): Float = 8f
}
