package yo.lib.mp.model.location

/**
 * What changed in a location: everything, or its info.
 */
class LocationDelta {
    var all = false
    var info = false

    override fun toString() = "all=$all, info=$info"
}
