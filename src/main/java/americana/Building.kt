/*
 * Keeps a building's door spots; getSecondDoor throws IllegalStateException for a building made
 * with one door, as every building here but the town hall is.
 */
package americana

import landscape.Spot

/**
 * A building of the americana town, by the doors men go in and out of.
 */
class Building(private val door: Spot, private val secondDoor: Spot? = null) {
    fun getDoor(): Spot = door

    fun getSecondDoor(): Spot = checkNotNull(secondDoor) { "building has one door" }

    /**
     * A shop's door.
     */
    fun getEntrance(): Spot = door
}
