/*
 * Builds a lookup from region names to rectangles on one texture atlas, reading each region's
 * coordinates from the atlas description and shifting every y value by a fixed offset. Lookups
 * then wrap the stored rectangle in a new TextureRegion, or that in a new Image, so callers get
 * fresh objects on each call. Prefix queries return matching names sorted case-insensitively, and
 * textures for them in the same order.
 */
package rs.lib.mp.pixi

import i7.AtlasInfo
import app.util.Analytics

/**
 * Atlas regions
 */
class AtlasRegions(private val texture: TextureAtlas, atlas: AtlasInfo, offsetY: Int) {
    /**
     * Keyed by region name; a repeated name replaces the earlier rectangle but keeps its first
     * position in iteration order.
     */
    private var regions = LinkedHashMap<String, Rectangle2>()

    init {
        for (i in 0..atlas.count() - 1) {
            val region = atlas.region(i)
            val name = region.name()
            val r = Rectangle2(
                parseIntSafe(region.x()).toFloat(),
                parseIntSafe(region.y()) + offsetY.toFloat(),
                parseIntSafe(region.width()).toFloat(),
                parseIntSafe(region.height()).toFloat()
            )


            val splitX: String? = if (region.splitX() != null) region.splitX() else null
            val splitY: String? = if (region.splitY() != null) region.splitY() else null
            // Split values are kept only when both are present; splitY gets the same offsetY shift
            // as y, so with offsetY 100 a splitY of 20 is stored as 120.
            if (splitX != null && splitY != null) {
                r.splitX = parseIntSafe(splitX).toFloat()
                r.splitY = parseIntSafe(splitY) + offsetY.toFloat()
            }

            regions.put(name, r)
        }
    }

    /**
     * A new image of the named region; throws when the atlas has none.
     */
    fun getImage(name: String): Image = requireBitmap(name)

    fun requireBitmap(name: String): Image {
        return checkNotNull(findBitmap(name))
    }

    fun findBitmap(name: String): Image? {
        val t = findTexture(name) ?: return null
        val result = Image(t)
        result.name = name
        return result
    }

    fun requireTexture(name: String): TextureRegion {
        return checkNotNull(findTexture(name))
    }

    /**
     * The named region; throws when the atlas has none.
     */
    fun getTexture(name: String): TextureRegion = requireTexture(name)

    /**
     * In beta builds a missing name throws here at once instead of returning null, so the require
     * and get methods fail before their checkNotNull is reached.
     */
    fun findTexture(name: String): TextureRegion? {
        val r = regions[name]
        if (r == null) {
            if (Analytics.isBeta) throw RuntimeException("BETA, region not found, name=$name")
            return null
        }
        return TextureRegion(texture, r)
    }
    
    /**
     * A passed list is appended to, and its earlier entries are included in the returned array;
     * the default empty prefix matches every name, since indexOf of an empty string is 0.
     */
    fun createTextures(prefix: String = "", result: ArrayList<TextureRegion>? = null): Array<TextureRegion> {
        var result = if (result != null) result else ArrayList()
        for (name in findNamesWithPrefix(prefix)) {
            val t = findTexture(name)
            if (t != null) result.add(t)
        }
        return result.toTypedArray()
    }

    fun flush() {
        texture.flush()
    }

    fun findNamesWithPrefix(prefix: String): MutableList<String> {
        val result = ArrayList<String>()
        val names = regions.keys
        for (name in names) {
            if (name.indexOf(prefix) == 0) {
                result.add(name)
            }
        }

        result.sortWith(NameComparator())
        return result
    }

    fun getRegionInfo(name: String): Rectangle2? {
        return regions[name]
    }

    fun getTexture(): TextureAtlas {
        return texture
    }

    private class NameComparator: Comparator<String?> {
        private fun compareNames(n1: String?, n2: String?): Int {
            if (n1 == null && n2 == null) return 0
            if (n1 == null) return -1
            if (n2 == null) return 1
            return n1.compareTo(n2, ignoreCase = true)
        }

        override fun compare(o1: String?, o2: String?): Int {
            return compareNames(o1, o2)
        }
    }

    /**
     * Null, empty and unparsable strings all give 0, so "12a" yields 0 and a bad atlas field
     * becomes a zero coordinate rather than an error.
     */
    fun parseIntSafe (s: String?): Int {
        var result = 0L
        if (s == null || "" == s) return result.toInt()
        try {
            return s.toInt()
        }
        catch (t: NumberFormatException) {
            // ignore
        }
        return result.toInt()
    }
}
