/*
 * A bare holder of a position, a name and a street; registerLocation requires the name to be set.
 */
package street

/**
 * A place on a street (or a crossing): x along it, z its depth.
 */
open class StreetLocation {
    var name: String? = null
    var street: StreetElement? = null
    var x = 0f
    var z = 0f
}
