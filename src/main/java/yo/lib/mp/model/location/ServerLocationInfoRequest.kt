/*
 * A request has exactly one of two shapes: a normalized location id with NaN coordinates, or
 * coordinates with a null id. The constructor that accepts all three values is private, so no
 * other mix can be built.
 */
package yo.lib.mp.model.location

/**
 * A request for a location's info: by location id, or by coordinates for the geo location.
 */
class ServerLocationInfoRequest private constructor(
    val locationId: String?,
    val latitude: Float,
    val longitude: Float,
) {
    /**
     * NaN marks the coordinates as unused; the id is normalized before it is stored.
     */
    constructor(locationId: String) : this(LocationId.normalizeId(locationId), Float.NaN, Float.NaN)

    constructor(latitude: Float, longitude: Float) : this(null, latitude, longitude)

    /**
     * Tells the server which part of the client asks.
     */
    @JvmField
    var clientItem: String? = null

    /**
     * A background request is not waited for by the user.
     */
    var isBackground = true

    /**
     * Includes clientItem so that logged requests show who asked.
     */
    override fun toString() = "locationId=$locationId, latitude=$latitude, longitude=$longitude, clientItem=$clientItem"
}
