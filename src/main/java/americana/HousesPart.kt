/*
 * Places the street's houses as door spots at fixed x positions, all at the same depth. Two of
 * them are RowHouse and the rest House, and each property holds one building.
 */
package americana

import landscape.LandscapePart
import landscape.Spot

/**
 * The houses along the upper sidewalk (depth [SIDEWALK_Z]), west to east, with the shop and the
 * cafe among them.
 */
class HousesPart : LandscapePart("houses") {
    val house0 = House(door(-150f))
    val house1 = House(door(60f))
    val house2 = RowHouse(door(250f))
    val shop = House(door(480f))
    val cafe = House(door(690f))
    val house3 = RowHouse(door(930f))
    val house4 = House(door(1130f))
    val house5 = House(door(1330f))

    private fun door(x: Float): Building = Building(Spot.create2d(x, SIDEWALK_Z))

    private companion object {
        const val SIDEWALK_Z = 852f
    }
}
