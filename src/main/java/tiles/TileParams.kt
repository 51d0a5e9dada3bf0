package tiles

/**
 * Address of a map tile: column x and row y at a zoom level.
 */
data class TileParams(val x: Int, val y: Int, val zoom: Int)
