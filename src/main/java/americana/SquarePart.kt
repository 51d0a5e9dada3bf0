/*
 * Places the square's buildings as door spots at one depth. The town hall gets two doors, at x 520
 * and 620, so getSecondDoor works for it.
 */
package americana

import landscape.LandscapePart
import landscape.Spot

/**
 * The town square beyond the lower sidewalk (depth [SIDEWALK_Z]): the church, the town hall with
 * its two doors and a house.
 */
class SquarePart : LandscapePart("square") {
    val church = Building(Spot.create2d(220f, SIDEWALK_Z))
    val townHall = Building(Spot.create2d(520f, SIDEWALK_Z), Spot.create2d(620f, SIDEWALK_Z))
    val house = Building(Spot.create2d(1100f, SIDEWALK_Z))

    private companion object {
        const val SIDEWALK_Z = 1095f
    }
}
