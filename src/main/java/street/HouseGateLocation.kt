/*
 * Places a house gate at its door's x and at the middle depth of the given street, and names it.
 * The constructor only sets fields; it does not add the gate to the street life.
 */
package street

import car.CarStreet
import landscape.Spot

/**
 * The gate of a house door onto its sidewalk, across from [carStreet].
 */
class HouseGateLocation(val streetLife: StreetLife, val door: Spot, name: String, street: Street, val carStreet: CarStreet) : GateLocation() {
    init {
        this.name = name
        this.street = street
        x = door.x
        z = street.z
    }
}
