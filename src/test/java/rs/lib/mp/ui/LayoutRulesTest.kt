/*
 * Lays out sized images in a HorizontalLayout container and in an AlignedBox, then checks the
 * resulting positions and sizes. Each test runs on the main thread registered in setUp, and layout
 * passes run only through layoutIfNeeded.
 */
package rs.lib.mp.ui

import android.os.Handler
import android.os.Looper
import app.util.AppContext
import f8.HorizontalLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.lib.mp.pixi.Image
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil

@RunWith(RobolectricTestRunner::class)
class LayoutRulesTest {
    @Before
    fun setUp() {
        // Makes the test thread the main thread for ThreadUtil before any display object is
        // created.
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        AppContext.application = RuntimeEnvironment.getApplication()
    }

    /**
     * A child whose size is fixed by setSize.
     */
    private fun box(w: Float, h: Float) = Image(null).apply { setSize(w, h) }

    @Test
    fun horizontalLayoutPlacesChildrenGapApartAndAlignsThemInTheRowHeight() {
        val layout = HorizontalLayout()
        val row = LayoutContainer(layout)
        val a = box(10f, 20f)
        val b = box(30f, 10f)
        val hidden = box(50f, 50f).apply { visible = false }
        row.addChild(a)
        row.addChild(hidden)
        row.addChild(b)
        layout.setGap(5f)
        layout.setAlign(1)
        // requestLayout marks the container dirty, and layoutIfNeeded then runs the pass.
        row.requestLayout()
        row.layoutIfNeeded()

        // the hidden child takes no place and adds no gap
        assertEquals(0f, a.x)
        // b.x is a's 10 plus the 5 gap, the width is 10 + 5 + 30 = 45, and the height is the
        // tallest visible child, 20.
        assertEquals(15f, b.x)
        assertEquals(45f, row.width)
        assertEquals(20f, row.height)
        // centred in the row
        assertEquals(0f, a.y)
        // Centred: b sits at (20 − 10) / 2 = 5, and a fills the row.
        assertEquals(5f, b.y)

        // bottom alignment, and an explicit width is taken as it is
        layout.setAlign(2)
        row.width = 100f
        // No requestLayout precedes this pass or the later one, so changing the alignment, the
        // width or setSkipInvisible triggers the relayout by itself.
        row.layoutIfNeeded()
        // Bottom: 20 − 10 = 10.
        assertEquals(10f, b.y)
        assertEquals(100f, row.width)

        // with invisible children measured too, the hidden one takes its place
        row.setSkipInvisible(false)
        row.layoutIfNeeded()
        // Now b.x is 10 + 5 + 50 + 5 = 70, and the hidden 50 px box sets the height.
        assertEquals(70f, b.x)
        assertEquals(50f, row.height)
    }

    @Test
    fun alignedBoxPlacesEachChildByItsOwnAlignmentAndAllByTheVerticalOne() {
        val box = AlignedBox()
        box.width = 100f
        val left = box(10f, 10f)
        val centre = box(20f, 30f)
        val right = box(40f, 20f)
        box.addChildAligned(left, 0)
        box.addChildAligned(centre, 1)
        box.addChildAligned(right, 2)
        box.setVerticalAlign(4)
        box.layoutIfNeeded()

        // Left sits at 0, centre at (100 − 20) / 2 = 40, and right at 100 − 40 = 60.
        assertEquals(0f, left.x)
        assertEquals(40f, centre.x)
        assertEquals(60f, right.x)
        // height is the tallest child's; bottom alignment
        assertEquals(30f, box.height)
        // Bottom: 30 − 10 = 20 for left and 30 − 20 = 10 for right; the tallest child sits at 0.
        assertEquals(20f, left.y)
        assertEquals(0f, centre.y)
        assertEquals(10f, right.y)
    }
}
