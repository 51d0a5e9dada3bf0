package street

/**
 * A place where men come out onto a street and go in.
 */
open class GateLocation : StreetLocation()
