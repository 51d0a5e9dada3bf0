/*
 * Keeps the renderer for code that uploads glyphs, and builds each style's font cache as a plain
 * anonymous Font with only the base class behaviour.
 */
package font

import rs.lib.mp.pixi.MpPixiRenderer
import text.Font
import text.FontManager
import text.TextStyle

/**
 * Font manager whose glyphs are drawn with android.graphics and uploaded through the renderer to
 * the atlas given with setTexture().
 */
class AndroidFontManager(private val renderer: MpPixiRenderer) : FontManager() {
    fun getRenderer(): MpPixiRenderer = renderer

    override fun createFontCache(fontManager: FontManager, style: TextStyle): Font {
        return object : Font(fontManager, style) {}
    }
}
