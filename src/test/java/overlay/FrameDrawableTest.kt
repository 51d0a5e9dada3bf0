/*
 * Builds a frame drawable for one fixed 1080x1920 editor and checks the inner area it computes,
 * the room it reports below a scaled photo, the pixels it draws and that releasing it recycles the
 * photo. Each test makes a fresh solid red photo. That way photo pixels can be told apart from the
 * translucent black bars and from the transparent buffer the frame leaves untouched.
 */
package overlay

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import rs.lib.mp.pixi.Point2
import yo.valdero.core.editor.EditorLayout

/**
 * The editor's frame around a photo: bars of the frame colour around the photo scaled into the
 * editor's inner area, and the room the photo leaves below it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FrameDrawableTest {
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * With these values the asserted inner bounds are inset 20 on the left, top and right and end
     * 200 above the bottom: 1080 - 20 = 1060 and 1920 - 200 = 1720.
     */
    private val editor = EditorLayout(Point2(1080f, 1920f), 20, 200)

    private fun photo(width: Int, height: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.RED)
        return bitmap
    }

    @Test
    fun framesThePhotoInsideTheEditor() {
        val source = photo(520, 800)
        val frame = FrameDrawable(context, editor, 1, source, Rect(0, 0, 1080, 1920))
        assertEquals(Rect(20, 20, 1060, 1720), frame.innerBounds)
        // the photo doubles to 1040x1600, leaving 100 px of the 1700 px inner height below it
        assertEquals(1040f, frame.desiredSize.x, 0f)
        assertEquals(100f, frame.desiredSize.y, 0.01f)

        val screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        frame.draw(Canvas(screen))
        // (5, 900) lies in the 20 px left bar and (540, 1900) lies below the 1720 bottom edge, so
        // both read the bar colour. (540, 900) falls inside the photo, which is drawn from y 20 to
        // 1620.
        assertEquals(0x99000000.toInt(), screen.getPixel(5, 900))
        assertEquals(0x99000000.toInt(), screen.getPixel(540, 1900))
        assertEquals(Color.RED, screen.getPixel(540, 900))
        // below the scaled photo the buffer stays clear
        assertEquals(0, screen.getPixel(540, 1680))

        // Releasing the frame also recycles the bitmap passed in, so the caller must not use the
        // photo afterwards.
        frame.releaseBitmaps()
        assertTrue(source.isRecycled)
    }

    @Test
    @Config(qualifiers = "w700dp-h1000dp-mdpi")
    fun wideWindowInModeTwoTakesTheBarsLessTheToolbar() {
        val frame = FrameDrawable(context, editor, 2, photo(520, 800), Rect(0, 0, 1080, 1920))
        // The editor and photo are the same as in the first test, but in this window configuration
        // mode 2 reports 54.85 less height than the inset and the 200 alone leave.
        assertEquals(1920f - 20f - 200f - 54.85f, frame.desiredSize.y, 0.01f)
    }

    @Test
    fun editorWithoutRoomForThePhotoFails() {
        // A 20 inset on both sides of a 40 px wide editor leaves no inner width, so construction
        // rejects the layout.
        val small = EditorLayout(Point2(40f, 400f), 20, 200)
        assertThrows(IllegalArgumentException::class.java) {
            FrameDrawable(context, small, 1, photo(10, 10), Rect(0, 0, 40, 400))
        }
    }
}
