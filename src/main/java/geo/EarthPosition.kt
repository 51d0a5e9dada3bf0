/*
 * Immutable position compared by exact coordinate values; equals and hashCode use the same two
 * doubles, so equal positions hash alike, and copy makes a new equal instance.
 */
package geo

/**
 * A point on the Earth, in degrees.
 */
class EarthPosition(val latitude: Double, val longitude: Double) {

    /**
     * Station and server coordinates are read as floats; they are kept as doubles here.
     */
    constructor(latitude: Float, longitude: Float) : this(latitude.toDouble(), longitude.toDouble())

    fun copy() = EarthPosition(latitude, longitude)

    override fun equals(other: Any?): Boolean =
        other is EarthPosition && other.latitude == latitude && other.longitude == longitude

    override fun hashCode(): Int = 31 * latitude.hashCode() + longitude.hashCode()

    override fun toString() = "($latitude, $longitude)"
}
