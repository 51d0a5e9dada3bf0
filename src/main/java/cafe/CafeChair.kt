/*
 * A street location whose name, street and place are set at construction; cafe and table start
 * null, and Cafe.addChair adds it to the table's seats only once table is set.
 */
package cafe

import street.Street
import street.StreetLocation

/**
 * A cafe chair on [street]: men sit at (x, z) of the view; (standX, standZ) is where they step to it
 * from, [side] the side of the table it stands at (1 or 2).
 */
class CafeChair(name: String, street: Street, x: Float, z: Float, val standX: Float, val standZ: Float, val side: Int) : StreetLocation() {
    var cafe: Cafe? = null
    var table: CafeTable? = null

    init {
        this.name = name
        this.street = street
        this.x = x
        this.z = z
    }
}
