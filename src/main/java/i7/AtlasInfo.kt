/*
 * Holds a fixed list of regions and serves them by position. count() and region(i) let a caller
 * walk the list, and region(i) throws for an index outside 0 until count(). Coordinates, sizes and
 * split values stay strings, null when absent, and are never parsed here.
 */
package i7

/**
 * The regions of a texture atlas as the atlas description lists them; values stay text as written.
 */
class AtlasInfo(private val regions: List<Region>) {
    /**
     * The split values default to null for regions described without them.
     */
    class Region(
        private val name: String,
        private val x: String?,
        private val y: String?,
        private val width: String?,
        private val height: String?,
        private val splitX: String? = null,
        private val splitY: String? = null
    ) {
        fun name(): String = name
        fun x(): String? = x
        fun y(): String? = y
        fun width(): String? = width
        fun height(): String? = height
        fun splitX(): String? = splitX
        fun splitY(): String? = splitY
    }

    fun count(): Int = regions.size

    fun region(i: Int): Region = regions[i]
}
