/*
 * Lays out a string as glyph images, one row per line, inside a child container, with an optional
 * shadow layer drawn beneath it. Setters for text, style, width limit, line limit and spacing only
 * mark the layout dirty. The layout is rebuilt on the next frame update, or when width or height
 * is read. layoutText asks findLineBreak for each line's character span, places reused or new
 * glyph images, hides any left over and shifts lines for alignment. It then marks effects dirty,
 * so updateGlyphViews copies the visible glyphs into offset, tinted shadow images for the current
 * effect.
 */
package text

import effect.TextEffect
import report.ErrorReporter
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Image
import rs.lib.mp.pixi.Resizable
import util.CharUtil
import util.floatEquals

abstract class AbstractTextField(val fontManager: FontManager, text: String, style: TextStyle) : DisplayObjectContainer(), Resizable {

    /**
     * Pool of glyph images reused by index across layouts. After layoutText the visible ones form
     * a prefix and the rest are hidden, which updateGlyphViews relies on.
     */
    val glyphs = ArrayList<Image>()

    /**
     * Shadow copies of the visible glyphs, matched to glyphs by index and created on demand while
     * an effect is set.
     */
    private val glyphViews = ArrayList<Image>()

    /**
     * Index into glyphs of each line's first glyph. When alignment is not left, layoutText appends
     * one extra entry equal to the glyph count, so the list then holds one more entry than
     * lineWidths.
     */
    val lineStarts = ArrayList<Int>()

    /**
     * Per line, the right edge of its last glyph (x plus image width), measured before any
     * alignment shift.
     */
    val lineWidths = ArrayList<Float>()

    private var textWidth: Float = 0.0f

    private var textHeight: Float = 0.0f

    val glyphContainer = DisplayObjectContainer()

    /**
     * Created on first need by updateGlyphViews and inserted at child index 0, so shadows draw
     * below glyphContainer.
     */
    private var shadowContainer: DisplayObjectContainer? = null

    /**
     * Scratch range that findLineBreak overwrites on each call; its end index is exclusive.
     */
    val lineRange = LineRange()

    /**
     * True if the layout of the text as glyphs needs to be recalculated.
     */
    private var layoutDirty: Boolean = true

    /**
     * True if the color effects need to be updated.
     */
    var effectsDirty: Boolean = false

    /**
     * Render mode given to each newly created glyph image.
     */
    var renderMode: Int = 1

    /**
     * The text to display.
     */
    var text: String = text
        set(value) {
            if (field == value) {
                return
            }
            field = value
            invalidateLayout()
        }

    /**
     * The style of the text.
     */
    var style: TextStyle = style
        set(value) {
            if (field == value) {
                return
            }
            field = value
            invalidateLayout()
        }

    /**
     * The alignment of the text, see [ALIGN_LEFT] and [ALIGN_RIGHT]; any other value centers each line.
     */
    var alignment: Int = ALIGN_DEFAULT

    /**
     * Maximum width of each line of text, or Float.NaN if no maximum width.
     */
    var maxWidth: Float = Float.NaN
        set(value) {
            if (floatEquals(field, value)) {
                return
            }
            field = value
            invalidateLayout()
        }

    /**
     * The maximum number of lines, or -1 for no limit.
     */
    var maxLines = -1
        set(value) {
            if (field == value) {
                return
            }
            field = value
            invalidateLayout()
        }

    /**
     * The space between letters.
     */
    var letterSpacing: Float = 0.0f
        set(value) {
            if (field == value) {
                return
            }
            field = value
            invalidateLayout()
        }

    /**
     * The first three entries hold the red, green and blue multipliers in the range 0 to 1, and
     * multColor reads and writes them.
     */
    var colorMatrix: FloatArray = floatArrayOf(1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f)

    /**
     * The colour the text is multiplied by, as 0xRRGGBB: kept in the first three colorMatrix
     * entries and given to the text as its tint.
     */
    var multColor: Int
        get() = ((colorMatrix[0] * 255).toInt() shl 16) or ((colorMatrix[1] * 255).toInt() shl 8) or (colorMatrix[2] * 255).toInt()
        set(value) {
            // Example: 0xFF8000 stores 1.0, 128/255 and 0.0. The getter multiplies each value back
            // by 255 and truncates it.
            colorMatrix[0] = ((value shr 16) and 0xff) / 255f
            colorMatrix[1] = ((value shr 8) and 0xff) / 255f
            colorMatrix[2] = (value and 0xff) / 255f
            color = value
        }

    /**
     * The current text effect, or null for no effect.
     */
    var effect: TextEffect? = null
        set(value) {
            if (field == value) {
                return
            }
            field = value
            // A new effect only redraws the shadows; glyph layout is left as it is.
            effectsDirty = true
        }

    /**
     * The width of the laid out text.
     */
    override var width: Float
        get() {
            if (layoutDirty) {
                layoutText()
                layoutDirty = false
            }
            return textWidth
        }
        set(value) {
            if (textWidth == value) {
                return
            }
            textWidth = value
        }

    /**
     * The height of the laid out text.
     */
    override var height: Float
        get() {
            if (layoutDirty) {
                layoutText()
                layoutDirty = false
            }
            return textHeight
        }
        set(value) {
            if (textHeight == value) {
                return
            }
            textHeight = value
        }

    /**
     * Resolved from fontManager on every read, so a new style picks up its font at the next
     * layout.
     */
    val font: Font
        get() = fontManager.getFontCache(style)


    /**
     * Enables frame updates, through which doFrameUpdate applies the deferred layout and effect
     * passes.
     */
    init {
        isFrameUpdateEnabled = true
        addChild(glyphContainer)
    }

    /**
     * Updates the layout of the text.
     */
    open fun layoutText() {
        // Each pass of the outer loop lays out one line. findLineBreak picks the character span,
        // glyphs are reused or created in order, and cursorY moves down one line height.
        val text = text
        val textLength = text.length
        lineStarts.clear()
        lineWidths.clear()

        var glyphIndex = 0
        val glyphCount = glyphs.size

        var cursorX: Float
        var cursorY = 0.0f
        val font = font
        val stride = font.getLineHeight()

        var boundsWidth = 0.0f

        var startIndex = 0
        val range = lineRange
        while (findLineBreak(startIndex, textLength, font, range)) {

            lineStarts.add(glyphIndex)

            var charIndex = range.start
            val end = range.end
            cursorX = 0.0f
            var lineWidth = 0.0f

            while (charIndex < end) {
                val char = text[charIndex]
                val info = font.getGlyph(char)
                val glyph: Image

                // Reuses a pooled image when one exists at this index; otherwise it creates one
                // with the current render mode and adds it to glyphContainer.
                if (glyphIndex < glyphCount) {
                    glyph = glyphs[glyphIndex]
                    glyph.texture = info.texture ?: throw IllegalStateException("Required value was null.")
                } else {
                    glyph = Image(info.texture, true)
                    glyph.setRenderMode(renderMode)
                    glyphs.add(glyph)
                    glyphContainer.addChild(glyph)
                }

                glyph.x = cursorX + info.offsetX
                // The glyph y places its baseline below cursorY by the ascent. With ascent -12, line height
                // 16 and offsetY -14, the second line's glyph sits at 12 + 16 - 14 = 14.
                glyph.y = -font.getAscent().toFloat() + cursorY + info.offsetY
                glyph.isVisible = true

                // letterSpacing is added after every glyph, the last one included. lineWidth
                // ignores that trailing advance because it uses the glyph's right edge.
                cursorX += info.advance + letterSpacing
                lineWidth = glyph.x + glyph.width

                glyphIndex++
                charIndex++
            }
            cursorY += stride
            // If storing the width throws, the text and vertical position are reported and layout
            // goes on.
            try {
                lineWidths.add(lineWidth)
            }
            catch (e:Exception) {
                ErrorReporter.setFloat("posY", cursorY)
                ErrorReporter.setString("textToMeasure", this.text)
                ErrorReporter.report(IllegalStateException("TextField.OutOfMemoryError"))
            }
            // Caps layout at 1000 lines. Past that, the text is reported and the loop stops,
            // keeping the glyphs placed so far.
            if (lineWidths.size > 1000) {
                ErrorReporter.setFloat("posY", cursorY)
                ErrorReporter.setString("textToMeasure", this.text)
                ErrorReporter.report(IllegalStateException("LineWidths.size() is too long"))
                break;
            }
            boundsWidth = Math.max(lineWidth, boundsWidth)
            startIndex = range.end


            // Skips one space at the break point; findLineBreak also skips any further leading
            // spaces and newlines.
            if (startIndex < this.text.length && this.text[startIndex] == ' ') {
                startIndex++
            }
            // Counts the lines laid out so far. For example, with maxLines 2 the loop stops after
            // the second line and the rest of the text gets no glyphs.
            if (maxLines != -1 && lineStarts.size >= maxLines) {
                break
            }
        }

        // Pooled glyphs past this layout's count are hidden rather than removed, so later layouts
        // can reuse them.
        if (glyphCount > glyphIndex) {
            for (i in glyphIndex until glyphCount) {
                val glyph = glyphs.get(i)

                glyph.isVisible = false
            }
        }

        // Right alignment shifts each line by minus its width, so lines end at x 0. Centering
        // shifts each line by half its gap to the widest line: a bounds width of 100 and a line of
        // 60 give an offset of 20.
        val alignment = if (alignment == ALIGN_DEFAULT) ALIGN_LEFT else alignment
        if (alignment != ALIGN_LEFT) {
            // Sentinel entry, so the last line's glyph range can be read as lineStarts[i] until
            // lineStarts[i + 1].
            lineStarts.add(glyphIndex)
            for (lineIndex in 0 until lineStarts.size - 1) {
                val start = lineStarts[lineIndex]
                val end = lineStarts[lineIndex + 1]
                val lineWidth = lineWidths[lineIndex]

                val offset = if (alignment == ALIGN_RIGHT) -lineWidth else boundsWidth / 2.0f - lineWidth / 2.0f

                for (index in start until end) {
                    val glyph = glyphs[index]
                    glyph.x += offset
                }
            }
        }

        if (textWidth != boundsWidth || textHeight != cursorY) {
            textWidth = boundsWidth
            textHeight = cursorY
        }

        // Glyph positions may have moved, so the shadows must be copied again.
        effectsDirty = true
    }

    override fun doFrameUpdate() {
        // Layout runs before effects because the shadow views copy glyph positions and textures.
        if (layoutDirty) {
            layoutText()
            layoutDirty = false
        }

        if (effectsDirty) {
            updateGlyphViews()
            effectsDirty = false
        }
    }

    override fun doStageAdded() {
        // While on stage, a texture event from the font manager forces a relayout.
        fontManager.getTextureEvent().add(stageListener)
    }

    override fun doStageRemoved() {
        fontManager.getTextureEvent().remove(stageListener)
    }

    private fun updateGlyphViews() {
        // With no effect, the shadow views are hidden but kept for reuse.
        val eff = this.effect
        if (eff == null) {
            for (glyphView in glyphViews) {
                glyphView.isVisible = false
            }
            return
        }

        val glyphCount = glyphs.size

        var glyphCountVisible = 0
        // Relies on visible glyphs forming a prefix of the pool, as layoutText leaves them.
        while (glyphCountVisible < glyphCount && glyphs[glyphCountVisible].isVisible) {
            glyphCountVisible++
        }

        val existingMirrorCount = glyphViews.size

        for (index in 0 until glyphCountVisible) {
            val glyph = glyphs.get(index)

            val texture = glyph.texture

            // A new view receives the texture in its constructor; an existing view has its texture
            // replaced below.
            val needsCreation = index >= existingMirrorCount
            if (needsCreation) {
                val newGlyphView = Image(texture)
                glyphViews.add(newGlyphView)
                var shadow = shadowContainer
                if (shadow == null) {
                    shadow = DisplayObjectContainer()
                    addChildAt(shadow, 0)
                    shadowContainer = shadow
                }
                shadow.addChild(newGlyphView)
            }

            val glyphView = glyphViews[index]

            glyphView.let {
                if (!needsCreation) {
                    it.texture = texture
                }
                it.x = glyph.x + eff.offsetX
                it.y = glyph.y + eff.offsetY
                it.scaleX = glyph.scaleX
                it.scaleY = glyph.scaleY

                it.color = eff.color
                it.alpha = eff.alpha
                it.isVisible = true
            }
        }

        // Hides shadow views left over from a layout that had more glyphs.
        for (i in glyphCountVisible until existingMirrorCount) {
            glyphViews.get(i).isVisible = false
        }
    }

    private fun invalidateLayout() {
        layoutDirty = true
    }

    /**
     * Fills range with the next line's span, starting at the first character at or after start
     * that is not a space or newline. It returns false when only spaces and newlines remain. Width
     * is the sum of glyph advances without letterSpacing, compared with maxWidth.
     */
    private fun findLineBreak(start: Int, end: Int, font: Font, range: LineRange): Boolean {
        val text = text
        var lineStart: Int = end

        for (i in start until end) {
            val c = text[i]
            if (c != ' ' && c != '\n') {
                lineStart = i
                break
            }
        }

        if (lineStart >= end) {
            return false
        }

        val maxWidth = maxWidth
        var width = 0.0f
        for (i in lineStart until end) {
            var c = text[i]
            if (c == '\n' && lineStart <= i) {
                // Trim trailing whitespace before the newline; if everything back to the line start is whitespace, keep measuring
                var stripIndex = i
                while (true) {
                    c = text[stripIndex]
                    // The span ends just after the last character before the newline that is not a
                    // carriage return, space or newline.
                    if (c != '\r' && c != ' ' && c != '\n') {
                        range.start = lineStart
                        range.end = stripIndex + 1
                        return true
                    }
                    if (stripIndex == lineStart) {
                        break
                    }
                    stripIndex--
                }
            }

            val cInfo = font.getGlyph(c)
            width += cInfo.advance
            // With no maximum width, a line ends only at a newline or at the end of the text.
            if (!java.lang.Float.isNaN(maxWidth)) {
                if (width > maxWidth) {
                    // Breaking before a breakable character leaves it for the next line. A line
                    // whose first character already overflows keeps that one character, so each
                    // call makes progress.
                    if (CharUtil.isBreakableChar(c)) {
                        range.start = lineStart
                        range.end = i
                        if (lineStart == i) {
                            range.end = i + 1
                        }
                        return true
                    } else {
                        // Example: in "ab-cd" with advance 10 and maxWidth 35, width passes 35 at
                        // 'c'. If 'c' is not breakable, the scan finds '-' at index 2 and the line
                        // is "ab". If nothing matches after the line's first character, measuring
                        // goes on and the line may exceed maxWidth.
                        var j = i - 1
                        while (lineStart + 1 <= j) {
                            val c2 = text[j]
                            if (' ' == c2 || '-' == c2 || '/' == c2 || '.' == c2) {
                                range.start = lineStart
                                range.end = j
                                return true
                            }
                            j--
                        }
                    }
                }
            }
        }

        range.start = lineStart
        range.end = end
        return true
    }

    /**
     * Registered in doStageAdded and removed in doStageRemoved.
     */
    private val stageListener = object : EventListener<Event?> {
        override fun onEvent(value: Event?) {
            invalidateLayout()
        }
    }


    /**
     * Character span of one line, with start inclusive and end exclusive.
     */
    class LineRange {
        var start: Int = 0
        var end: Int = 0
    }

    companion object {
        /**
         * ALIGN_DEFAULT is treated as left at layout time; any value other than left or right
         * centers each line.
         */
        const val ALIGN_DEFAULT = -1
        const val ALIGN_LEFT = 0
        const val ALIGN_RIGHT = 2
    }
}
