/*
 * Renders text fields with an Android font manager that draws into a texture atlas, and checks
 * glyph packing, deferred uploads, wrapping, line limits, newline handling and alignment. Glyph
 * uploads are posted to the main looper, so tests idle it to run them, and tearDown drains what
 * remains. A field lays itself out when its size is read or layoutText is called, and lineStarts
 * and lineWidths hold the per-line results.
 */
package text

import android.os.Handler
import android.os.Looper
import app.util.AppContext
import font.AndroidFontManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.pixi.DynamicTexture
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import textfield.TextField

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextFieldRulesTest {
    private lateinit var fontManager: AndroidFontManager
    private lateinit var atlas: TextureAtlas
    private val style = TextStyle("sans-serif", 20)

    @Before
    fun setUp() {
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        AppContext.application = RuntimeEnvironment.getApplication()
        val renderer = MpPixiRenderer()
        fontManager = AndroidFontManager(renderer)
        // The atlas holds every glyph in the test; the font manager draws into it through the
        // dynamic texture set next.
        atlas = TextureAtlas("fonts", renderer.textureManager, 512, 512, 4, 0, 0)
        fontManager.setTexture(DynamicTexture(atlas, 0))
    }

    @After
    fun tearDown() {
        // runs the posted glyph uploads
        ShadowLooper.idleMainLooper()
    }

    /**
     * Sets the text only; layout happens when a size is read or layoutText is called.
     */
    private fun field(text: String) = TextField(fontManager, style).apply { this.text = text }

    @Test
    fun glyphsAreDrawnPackedIntoTheAtlasAndUploadedOnTheRendererThread() {
        val tf = field("Ab")
        val width = tf.width
        val glyph = fontManager.getFontCache(style).getGlyph('A') as font.AndroidGlyph
        assertTrue(width > 0f)
        // Drawing a glyph marks the atlas dirty before any upload runs.
        assertTrue(atlas.isDirty)
        // the first glyph sits in the top-left slot, its region inset by the padding
        assertEquals(1f, glyph.region!!.rect.x)
        assertEquals(1f, glyph.region!!.rect.y)
        // the upload is posted; once it ran the bitmap is recycled and dropped
        assertTrue(glyph.bitmap != null)
        ShadowLooper.idleMainLooper()
        // Idling runs the upload, after which the glyph's bitmap is released.
        assertEquals(null, glyph.bitmap)
    }

    @Test
    fun textWrapsAtSpacesWithinMaxWidthAndMeasuresItsLines() {
        val lineHeight = fontManager.getFontCache(style).getLineHeight().toFloat()
        val one = field("word")
        val wordWidth = one.width
        // A single line is exactly one line height tall.
        assertEquals(lineHeight, one.height)

        val tf = field("word word word")
        val fullWidth = tf.width
        // Without maxWidth, the three words stay on one line.
        assertEquals(1, tf.lineStarts.size)
        assertTrue(fullWidth > 2 * wordWidth)

        tf.maxWidth = wordWidth * 1.5f
        // Only one word fits in 1.5 words' width, so each word takes a line, three line heights in
        // all.
        assertEquals(lineHeight * 3, tf.height)
        // These are the start indexes the layout records for the three lines; glyph 8 below is the
        // first of the third line.
        assertEquals(listOf(0, 4, 8), tf.lineStarts)
        // The widest line is a single word, so the breaking spaces add no width.
        assertEquals(wordWidth, tf.width)

        // maxLines stops after the last whole line allowed
        tf.maxLines = 2
        // Capped at two lines, the height drops to two line heights.
        assertEquals(lineHeight * 2, tf.height)
        // surplus glyphs are hidden, not removed
        assertEquals(14, tf.glyphs.size)
        // Glyph 8 begins the third line, which maxLines cuts off.
        assertTrue(!tf.glyphs[8].visible)
    }

    @Test
    fun newlinesBreakLinesWithoutTheWhitespaceAroundThem() {
        val tf = field("ab  \n cd")
        // layoutText forces the pass without a size being read.
        tf.layoutText()
        // trailing spaces before the newline and the leading space after it are dropped
        assertEquals(listOf(0, 2), tf.lineStarts)
        // Only the four letters get glyphs, so the spaces and the newline leave none behind.
        assertEquals(4, tf.glyphs.size)
    }

    @Test
    fun rightAlignmentPutsEachLineEndAtZeroAndCentringIsWithinTheWidestLine() {
        val tf = field("abc\na")
        tf.alignment = AbstractTextField.ALIGN_RIGHT
        tf.layoutText()
        val first = tf.lineWidths[0]
        val second = tf.lineWidths[1]
        // the last glyph of each line ends at x = 0
        assertEquals(0f, tf.glyphs[2].x + tf.glyphs[2].width, 0.001f)
        // Glyph 2 is the last of "abc" and glyph 3 the only one of "a".
        assertEquals(0f, tf.glyphs[3].x + tf.glyphs[3].width, 0.001f)

        val centred = field("abc\na")
        centred.alignment = 1
        centred.layoutText()
        val shifted = centred.glyphs[3].x - field("a").let { it.layoutText(); it.glyphs[0].x }
        // Centred lines sit within the widest line, so "a" moves right by half the width
        // difference against a lone "a" field: lines of 30 and 10 px give a 10 px shift.
        assertEquals(first / 2 - second / 2, shifted, 0.001f)
    }
}
