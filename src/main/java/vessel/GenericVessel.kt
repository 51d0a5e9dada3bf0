package vessel

import ocean.life.OceanLifePart

/**
 * A motor vessel (a carrier, a ferry, a boat) that keeps its course speed.
 */
class GenericVessel(part: OceanLifePart, name: String, info: VesselBase.Companion.VesselInfo) : VesselBase(part, name, info)
