/*
 * Caches one rendered glyph per character code for a single text style, building missing glyphs
 * through a GlyphRenderer made from the same manager and style. clearCache and releaseItems both
 * dispose every cached glyph and empty the map, so the next getGlyph call renders and uploads that
 * character again.
 */
package text

abstract class Font(private val fontManager: FontManager, private val style: TextStyle) {
    val renderer = GlyphRenderer(fontManager, style)
    private var glyphCache: HashMap<Int, Glyph> = HashMap()


    fun getAscent(): Int {
        return renderer.getAscent()
    }

    fun getDescent(): Int {
        return renderer.getDescent()
    }

    /**
     * Android reports ascent as a negative offset above the baseline, so ascent -12 and descent 4
     * give a line height of 16.
     */
    fun getLineHeight(): Int {
        return getDescent() - getAscent()
    }

    fun clearCache() {
        for (glyph in glyphCache.values) {
            glyph.dispose()
        }
        glyphCache.clear()
    }

    open fun releaseItems() {
        for (glyphItem in glyphCache.values) glyphItem.dispose()
        glyphCache.clear()
    }

    fun getGlyph(char: Char): Glyph {
        val code = char.code
        var glyph = glyphCache[code]
        if (glyph == null) {
            glyph = renderer.createCharItem(char)
            glyphCache[code] = glyph
        }
        return glyph
    }
}
