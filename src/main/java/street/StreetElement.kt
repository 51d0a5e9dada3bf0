/*
 * Base of streets and crossings; cell stays null until setupStreets assigns one.
 */
package street

/**
 * A piece of a street layout: a street or a crossing; [cell] is its place in the layout's grid.
 */
abstract class StreetElement {
    var cell: GridCell? = null
}
