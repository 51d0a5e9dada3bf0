/*
 * Wraps one building, reached through getBuilding.
 */
package americana

/**
 * A house of the street built in one row with its neighbours.
 */
class RowHouse(private val building: Building) {
    fun getBuilding(): Building = building
}
