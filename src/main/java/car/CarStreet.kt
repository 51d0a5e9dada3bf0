/*
 * Each lane given is pointed back at this street at construction; lanes may be null.
 */
package car

import street.Lane
import street.Street

/**
 * A street cars drive along, in its lanes.
 */
class CarStreet(x1: Float, x2: Float, z1: Float, z2: Float, private val lanes: Array<Lane>?) : Street(x1, x2, z1, z2) {
    init {
        lanes?.forEach { it.street = this }
    }

    fun getLanes(): Array<Lane>? = lanes
}
