package yo.lib.mp.model.location

/**
 * What is known of one location.
 */
class LocationInfo {
    var id: String? = null
}
