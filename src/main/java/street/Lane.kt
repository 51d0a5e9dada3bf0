/*
 * A lane's depth varies linearly with x along its street: zAt maps street.x1 to z1 and street.x2
 * to z2 and clamps x outside the street to the nearest end. street is lateinit and must be set
 * before zAt runs. Any direction other than RIGHT counts as leftward.
 */
package street

import car.CarStreet

/**
 * A lane of a car street, at depth z1 where it starts and z2 where it ends. Cars of direction
 * [RIGHT] drive towards growing x, those of [LEFT] back. [gateLocations] are the gates along it.
 */
class Lane(val direction: Int, val z1: Float, val z2: Float) {
    lateinit var street: CarStreet

    var gateLocations: List<GateLocation> = emptyList()

    /**
     * +1 to the right, -1 to the left.
     */
    val sign: Float get() = if (direction == RIGHT) 1f else -1f

    fun zAt(x: Float): Float {
        val t = ((x - street.x1) / (street.x2 - street.x1)).coerceIn(0f, 1f)
        // Example: street from 0 to 100, z1 10, z2 20; x 25 gives t 0.25 and depth 12.5.
        return z1 + (z2 - z1) * t
    }

    companion object {
        const val RIGHT = 1
        const val LEFT = 2
    }
}
