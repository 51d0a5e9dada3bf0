/*
 * Lays out a WeatherCellsBar at a fixed 400 pixel width with two cells: a placeholder, and a real
 * one set invisible. It checks where cells sit from the start edge in left-to-right and
 * right-to-left layout. The second test follows the placeholder flag from the default cells to
 * cells that are set.
 */
package yo.radar.view

import android.content.pm.ApplicationInfo
import android.view.View
import android.widget.ImageView
import hh.WeatherCell
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yo.app.R

@RunWith(RobolectricTestRunner::class)
class WeatherCellsBarTest {
    /**
     * The bar is offered 400 by 300 but is expected to measure 48 high, so it is laid out at 48.
     */
    private fun laidOut(rtl: Boolean): WeatherCellsBar {
        val bar = WeatherCellsBar(RuntimeEnvironment.getApplication(), null)
        bar.layoutDirection = if (rtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        bar.cellPadding = 8
        bar.setWeatherCells(listOf(WeatherCell(R.drawable.placeholder, true), WeatherCell(android.R.drawable.star_on, false).apply { visible = false }))
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        bar.layout(0, 0, 400, 48)
        return bar
    }

    @Test
    fun cellsAreLaidOutFromTheStartEdgeInBothDirections() {
        val margin = RuntimeEnvironment.getApplication().resources.getDimensionPixelSize(R.dimen.app_margin)
        val ltr = laidOut(false)
        assertEquals(48, ltr.measuredHeight)
        assertEquals(margin, ltr.getChildAt(0).left)
        // The second cell starts 56 pixels after the first, and its left padding is 4 with
        // cellPadding 8.
        assertEquals(margin + 56, ltr.getChildAt(1).left)
        assertEquals(4, ltr.getChildAt(1).paddingLeft)
        // A cell with visible false becomes INVISIBLE rather than GONE, so it keeps its slot.
        assertEquals(View.INVISIBLE, ltr.getChildAt(1).visibility)
        // A placeholder cell holds its slot without an image.
        assertNull((ltr.getChildAt(0) as ImageView).drawable)

        // RTL layout resolves only for an app that supports it.
        RuntimeEnvironment.getApplication().applicationInfo.flags = RuntimeEnvironment.getApplication().applicationInfo.flags or ApplicationInfo.FLAG_SUPPORTS_RTL
        val rtl = laidOut(true)
        // Mirrored: the first cell's right edge is one margin in from the 400 pixel edge, and the
        // second is 56 further toward the start.
        assertEquals(400 - margin, rtl.getChildAt(0).right)
        assertEquals(400 - margin - 56, rtl.getChildAt(1).right)
    }

    @Test
    fun defaultCellsArePlaceholdersUntilCellsAreSet() {
        val bar = WeatherCellsBar(RuntimeEnvironment.getApplication(), null)
        assertTrue(bar.isPlaceholder)
        bar.fillDefaultCells()
        assertEquals(4, bar.childCount)
        // fillDefaultCells adds four cells that still count as placeholders. setWeatherCells with
        // a real cell then clears the flag and replaces all children.
        assertTrue(bar.isPlaceholder)
        bar.setWeatherCells(listOf(WeatherCell(android.R.drawable.star_on, false)))
        assertFalse(bar.isPlaceholder)
        assertEquals(1, bar.childCount)
    }
}
