/*
 * Wraps a nullable location id. read passes its argument through unchanged, null included.
 */
package yo.lib.mp.model.landscape

/**
 * Which location a landscape is bound to (shown there); null for none.
 */
class GeoLandscapeBinding(val locationId: String?) {
    companion object {
        /**
         * The binding a new landscape takes at the location: it becomes the location's landscape.
         */
        fun read(locationId: String?): GeoLandscapeBinding = GeoLandscapeBinding(locationId)
    }
}
