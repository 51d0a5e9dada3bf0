/*
 * Wraps one building; frontBuilding returns that same building.
 */
package americana

/**
 * A house of the street: its building, the one that faces the street.
 */
class House(val building: Building) {
    val frontBuilding: Building get() = building
}
