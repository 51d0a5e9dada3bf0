package street

/**
 * A place in a street layout's grid: column [x], row [y].
 */
class GridCell(val x: Int, val y: Int)
