/*
 * Keeps one Font per TextStyle and one shared dynamic texture, into which glyph bitmaps are packed
 * left to right in rows. A non-null texture must be set before allocateSlot runs, because
 * getBaseTexture fails on null. When that texture reloads, the packing cursor resets, every font's
 * glyph cache is cleared so glyphs are rendered again, and the texture event is dispatched with a
 * null event.
 */
package text

import kotlin.math.max
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DynamicTexture
import rs.lib.mp.pixi.Point2
import rs.lib.mp.pixi.Point3
import rs.lib.mp.pixi.TextureAtlas
import app.util.Logger

abstract class FontManager {
    private val textureEvent = EventDispatcher<Event?>()
    /**
     * TextStyle does not override equals, so fonts are keyed by style instance: two styles with
     * the same name and size get separate fonts.
     */
    private val fontCaches: HashMap<TextStyle, Font> = HashMap()
    private var texture: DynamicTexture? = null
    private var textureSize = 0
    private var cursorX = 0
    private var cursorY = 0
    private var rowHeight = 0

    /**
     * Releases the glyphs of all cached fonts and detaches the texture.
     */
    fun resetCaches() {
        for (font in fontCaches.values) font.releaseItems()
        setTexture(null)
    }

    abstract fun createFontCache(fontManager: FontManager, style: TextStyle): Font


    fun getFontCache(style: TextStyle): Font {
        var font = fontCaches[style]
        if (font == null) {
            font = createFontCache(this, style)
            fontCaches[style] = font
        }
        return font
    }

    fun getTextureEvent(): EventDispatcher<Event?> {
        return textureEvent
    }

    fun getTextureSize(): Int = textureSize

    fun getBaseTexture(): TextureAtlas {
        return checkNotNull(texture).getBaseTexture()
    }

    fun allocateSlot(size: Point2): Point3 {
        // Neighbouring slots are one pixel apart; with width 256, cursorX 240 and a glyph 15 wide,
        // 240 + 15 + 1 reaches 256, so the glyph goes to x 0 on a new row one pixel below the
        // tallest glyph of the current row.
        if (cursorX + size.x + 1 >= getBaseTexture().getWidth()) {
            cursorX = 0
            cursorY += rowHeight + 1
            rowHeight = 0
        }
        val result = Point3(cursorX.toFloat(), cursorY.toFloat())
        cursorX += size.x.toInt() + 1
        rowHeight = max(size.y.toInt(), rowHeight)
        return result
    }

    fun setTexture(value: DynamicTexture?) {
        // Setting the same texture again returns early, so its reload listener is not added twice.
        if (texture == value) return

        // The listener is removed from the old texture, so reloads of a texture no longer in use
        // do not reset the cursor or clear the caches.
        texture?.getBaseTexture()?.getOnReload()?.removeListener(textureReloadListener)

        texture = value
        value?.let {
            textureSize = it.getSize()
            cursorX = 0
            // Packing starts at y equal to the texture's reported size, not at 0; the reload
            // listener resets to the same row.
            cursorY = textureSize
            rowHeight = 0
			it.getBaseTexture().getOnReload().addListener(textureReloadListener)
        }
    }

    private val textureReloadListener = EventListener<Event> {
        Logger.info("FontManager.onTextureReload()")
		cursorX = 0
        cursorY = getTextureSize()
        rowHeight = 0
        for (font in fontCaches.values) font.clearCache()
		textureEvent.dispatch(null)
    }
}
