/*
 * Builds WidgetOptions from a launcher Bundle that holds only some of the size keys. It checks the
 * keys that are present, the zero defaults for the rest, and, through toString, that copy keeps
 * all four values.
 */
package widget2

import android.appwidget.AppWidgetManager
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The size options the launcher sends with a widget: missing ones read as 0, which is "not set".
 */
@RunWith(RobolectricTestRunner::class)
class WidgetOptionsTest {
    @Test
    fun readsSizesFromTheLauncherBundle() {
        val bundle = Bundle()
        bundle.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 110)
        bundle.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 80)
        val options = WidgetOptions(bundle)
        assertTrue(options.hasMinWidth())
        assertEquals(0, options.minHeight)
        // Only min width and max height were put, so maxW and minH read 0 and hasSizes stays
        // false.
        assertEquals("WidgetOptions:maxW=0,maxH=80,minW=110,minH=0, hasSizes=false", options.copy().toString())

        // An empty bundle has no min width.
        assertFalse(WidgetOptions(Bundle()).hasMinWidth())
    }
}
