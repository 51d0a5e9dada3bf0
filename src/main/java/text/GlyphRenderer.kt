/*
 * Draws one character at a time onto a bitmap with an Android Canvas, then copies that bitmap into
 * the font manager's shared texture on the GL thread. createCharItem measures the character, sizes
 * a bitmap with a margin around the ink, clears it, draws the character, and hands the glyph to
 * createTextureRegion, which reserves a slot and queues uploadGlyph. The canvas and the
 * one-element char and width buffers are reused across calls, so calls from different threads
 * would overwrite each other's data. After the queued upload the bitmap is recycled and the
 * glyph's bitmap is set to null.
 */
package text

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.opengl.GLES20
import android.opengl.GLUtils
import android.text.TextPaint
import device.Display
import report.ErrorReporter
import font.AndroidFontManager
import font.AndroidGlyph
import gl.GlContextHolder
import rs.lib.mp.pixi.Point2
import rs.lib.mp.pixi.Rectangle2
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.pixi.TextureRegion
import rs.lib.mp.pixi.Units
import app.util.Analytics
import app.util.Logger
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * Glyph renderer.
 *
 *
 * Uses Android canvas to render glyphs into textures for OpenGl.
 */
class GlyphRenderer(private val fontManager: FontManager, private val style: TextStyle) {
    private val textPaint: TextPaint
    private val fillPaint: Paint
    private val canvas: Canvas
    private val bounds: Rect
    private val charBuffer = CharArray(1)
    private val widthBuffer = FloatArray(1)
    private var glErrorReported = false
    /**
     * The returned texture region is inset by this many pixels on every side of the slot.
     */
    private val padding = 1

    init {
        textPaint = TextPaint()
        textPaint.setTypeface(Typeface.create(style.fontName, Typeface.NORMAL))
        textPaint.isAntiAlias = true
        textPaint.color = Color.WHITE
        textPaint.textSize = style.size.toFloat()
        fillPaint = Paint()
        fillPaint.color = Color.TRANSPARENT
        fillPaint.style = Paint.Style.FILL
        canvas = Canvas()
        bounds = Rect()
    }

    fun getAscent(): Int {
        return textPaint.fontMetricsInt.ascent
    }

    fun getDescent(): Int {
        return textPaint.fontMetricsInt.descent
    }

    fun getTextPaint(): TextPaint {
        return textPaint
    }

    fun getFillPaint(): Paint {
        return fillPaint
    }

    fun getCanvas(): Canvas {
        return canvas
    }

    /**
     * Creates character item with particular textStyle.
     *
     * @param letter letter to render
     * @return rendered char item
     */
    fun createCharItem(letter: Char): Glyph {
        val advance: Float
        val letterX: Int
        val letterY: Int
        val letterW: Int
        val letterH: Int
        val pad = padding

        charBuffer[0] = letter
        // getTextWidths yields the advance, while getTextBounds yields the ink box measured from
        // the baseline origin, so its top is normally negative.
        textPaint.getTextWidths(charBuffer, 0, 1, widthBuffer)
        textPaint.getTextBounds(charBuffer, 0, 1, bounds)
        letterX = bounds.left
        letterY = bounds.top
        letterW = bounds.width()
        letterH = bounds.height()
        // a zero advance is replaced by one pixel
        advance = if (widthBuffer[0] == 0f) 1f else widthBuffer[0]
        // A blank glyph gets a square bitmap whose side is the advance rounded up, no offsets, and
        // nothing drawn on it.
        val blank = Character.isWhitespace(letter) || letterW == 0 || letterH == 0

        // The margin is 2 plus Units.toPixels of the display scale, truncated: a conversion of 1.5
        // gives an offset of 3.
        var offset = (2 + Units.toPixels(Display.getScale())).toInt()
        val w: Int
        val h: Int
        if (blank) {
            w = ceil(advance).roundToInt()
            h = ceil(advance).roundToInt()
        } else {
            // With ink 10 by 14 and offset 3, the bitmap is 16 by 20.
            w = letterW + 2 * offset
            h = letterH + 2 * offset
            if (letterW <= 0 || letterH <= 0)	throw RuntimeException("letterW=" + letterW + ", letterH=" + letterH + ", text=" + String(charBuffer) + " bitmap width and height must be > 0")
        }
        val glyph = AndroidGlyph(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888))
        glyph.advance = advance
        if (!blank) {
            // With bounds.left -1, offset 3 and padding 1, offsetX is -5.
            glyph.offsetX = letterX - offset - pad
            glyph.offsetY = letterY - offset - pad
        }
        canvas.setBitmap(glyph.bitmap)
        canvas.drawRect(0f, 0f, w.toFloat(), h.toFloat(), fillPaint)
        if (!blank) {
            // Drawing at x = offset - left puts the ink's left edge at x = offset: with left -1
            // and offset 3 the origin is at 4, so the ink starts at 3.
            canvas.drawText(charBuffer, 0, 1, (offset - letterX).toFloat(), (offset - letterY).toFloat(), textPaint)
        }
        glyph.text = charBuffer.concatToString()
        glyph.region = createTextureRegion(glyph)
        return glyph
    }

    fun createTextureRegion(charItem: Glyph): TextureRegion {
        // The bitmap is nulled after upload, so a region can be built only while the glyph still
        // holds its bitmap.
        val bitmap = (charItem as AndroidGlyph).bitmap
            ?: error("Required value was null.")
        val glyphSize = Point2(bitmap.width.toFloat(), bitmap.height.toFloat())
        // The slot covers the whole bitmap, margins included.
        val slot = fontManager.allocateSlot(glyphSize)
        val text = charItem.text
        val letter = if (text != null) text.firstOrNull() else null
        // For the style resolved as "huge", the slot of each digit glyph is logged.
        if (style.resolvedName == "huge") {
            val hc: CharRange = CharRange('0', '9')
            if (letter != null && hc.contains(letter)) {
                Logger.debug("hc '" + letter + "' (" + slot.x + ", " + slot.y + ", " + glyphSize.x + ", " + glyphSize.y + "), ")
            }
        }
        val texture = fontManager.getBaseTexture()
        uploadGlyph(texture, slot.x.toInt(), slot.y.toInt(), charItem as AndroidGlyph)
        texture.markUpdated()
        // A 16 by 20 bitmap in slot (32, 0) gives the region (33, 1, 14, 18).
        var region = Rectangle2(slot.x + padding, slot.y + padding, bitmap.width.toFloat() - 2 * padding, bitmap.height.toFloat() - 2 * padding)
        return TextureRegion(fontManager.getBaseTexture(), region)
    }

    private fun uploadGlyph(texture: TextureAtlas, x: Int, y: Int, charItem: AndroidGlyph) {
        val renderer = (fontManager as AndroidFontManager).getRenderer()
        // Fails before any work is queued if the texture is not registered with the renderer's
        // texture manager.
        if (!renderer.textureManager.getTextures().contains(texture)) {
            throw IllegalStateException("TextureManager.texSubImage2D(), texture is missing in textures, name=" + texture.name)
        }
        // The copy runs later through renderer.post, so the returned region points at texels that
        // stay unwritten until this block runs.
        renderer.post {
            if (Analytics.debug) {
                GlContextHolder.checkGlError("before texSubImage2D()")
            }
            // If the texture was disposed meanwhile, nothing is uploaded and the bitmap is left as
            // it is.
            if (texture.isDisposed) return@post
            val bitmap = charItem.bitmap ?: return@post
            texture.bind(0)
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, x, y, bitmap, GLES20.GL_RGBA, GlContextHolder.getPixelType())
            if (Analytics.debug) {
                GlContextHolder.checkGlError("glTexSubImage2D, x=" + x + ", y=" + y + ", bitmap.width=" + bitmap.width + ", bitmap.height=" + bitmap.height + ", baseTexture.width=" + texture.getWidth() + ", baseTexture.height=" + texture.getHeight())
                val e = GLES20.glGetError()
                // glErrorReported limits the report to the first GL error seen by this renderer.
                if (e != GLES20.GL_NO_ERROR && !glErrorReported) {
                    ErrorReporter.report(IllegalStateException("glTexSubImage2D, GLES20 error=$e"))
                    glErrorReported = true
                }
            }
            // The bitmap is recycled and dropped once its pixels are in the texture; the texture
            // region alone refers to the glyph's pixels afterwards.
            bitmap.recycle()
            charItem.bitmap = null
        }
    }
}
