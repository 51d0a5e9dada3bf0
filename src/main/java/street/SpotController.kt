/*
 * Turns each spot into a named location at the spot's x and z and registers it with the street
 * life. Names are 1-based by index, so the third spot becomes "area3", and a later call with the
 * same names replaces the earlier locations.
 */
package street

import landscape.Spot

/**
 * The spots of a street life where men may go; each is a location named "area1", "area2", ... in
 * the order given.
 */
class SpotController(val streetLife: StreetLife) {
    fun setSpots(spots: Array<Spot>) {
        spots.forEachIndexed { i, spot ->
            val location = StreetLocation()
            location.name = "area${i + 1}"
            location.x = spot.x
            location.z = spot.z
            streetLife.registerLocation(location)
        }
    }
}
