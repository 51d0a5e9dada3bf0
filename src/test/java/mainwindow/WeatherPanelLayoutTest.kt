/*
 * Sets three weather answers on the moment model and, for each one, lays out the weather panel
 * both collapsed and expanded before measuring the global boxes of its parts. The icon panel and
 * every visible resizable summary child must not overlap one another, and the lowest of them must
 * end where the inspector begins. Exactly one wind arrow must be visible when collapsed and two
 * when expanded, each drawn within its parent row. Boxes come from mapping an object's four local
 * corners, so an arrow's rotation is taken into account.
 */
package mainwindow

import app.ui.theme.Arrow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Point3
import rs.lib.mp.pixi.Resizable
import yo.host.HostTestSupport
import yo.host.YoWindowApplication

/**
 * The weather panel's summary stands in lines under the weather icon, each taking its own height,
 * and ends where the details begin; each wind arrow turns about its centre, inside its row.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["mainwindow.WeatherPanelLayout"])
class WeatherPanelLayoutTest {
    /**
     * An axis-aligned global rectangle; both of its tests allow 0.5 px of slack, so rounding
     * counts neither as touching nor as spilling out.
     */
    private class Box(val left: Float, val top: Float, val right: Float, val bottom: Float) {
        /**
         * Overlap needs more than half a pixel shared on both axes: for example 0..10 and 9.6..20
         * share 0.4, so 9.6 < 10 - 0.5 is false and they do not overlap.
         */
        fun overlaps(o: Box) = left < o.right - 0.5f && o.left < right - 0.5f && top < o.bottom - 0.5f && o.top < bottom - 0.5f
        /**
         * Containment lets each side stick out by up to 0.5.
         */
        fun holds(o: Box) = o.left >= left - 0.5f && o.right <= right + 0.5f && o.top >= top - 0.5f && o.bottom <= bottom + 0.5f
        override fun toString() = "$left..$right x $top..$bottom"
    }

    /** The global box that the object's corners span, turned as they are drawn. */
    private fun box(o: DisplayObject, width: Float, height: Float): Box {
        // All four corners are mapped because for a turned object two opposite corners alone do
        // not give its extent.
        val corners = listOf(0f to 0f, width to 0f, 0f to height, width to height).map { (x, y) -> o.localToGlobal(Point3(x, y)) }
        return Box(corners.minOf { it.x }, corners.minOf { it.y }, corners.maxOf { it.x }, corners.maxOf { it.y })
    }

    /**
     * Only for Resizable objects; the cast throws for any other.
     */
    private fun box(o: DisplayObject) = box(o, (o as Resizable).width, o.height)

    private fun arrowInItsRow(arrow: Arrow) {
        val image = arrow.getImage()
        // The arrow's parent is taken as its row.
        val row = box(arrow.parent!!)
        // The image's own size is used, so the box follows the image as the arrow turns it.
        val drawn = box(image, image.width, image.height)
        // A zero-width image would fit any row, so a positive width is required as well.
        assertTrue("arrow $drawn outside its row $row", image.width > 0f && row.holds(drawn))
    }

    @Test
    fun summaryLinesAndArrowsStandInTheirPlaces() {
        val fragment = ScreenTestSupport.start()
        val panel = fragment.win.scene.screen.weatherPanel
        val weather = fragment.win.model.momentModel.weather
        // The first answer fills every detail with the wind from 270; the second changes only
        // temperature, clouds and wind direction, keeping the rest; the third clears pressure, UV
        // and visibility, so the layout must also hold with fewer details.
        val answers = listOf(
            { weather.temperature.value = 12.5f; weather.sky.clouds.value = "overcast"; weather.wind.direction.value = 270f
                weather.pressure.value = 1015f; weather.ultraVioletIndex.value = 3f; weather.visibility.value = 8000f },
            { weather.temperature.value = 28f; weather.sky.clouds.value = "clear"; weather.wind.direction.value = 90f },
            { weather.temperature.value = -3f; weather.wind.direction.value = 0f
                weather.pressure.clear(); weather.ultraVioletIndex.clear(); weather.visibility.clear() },
        )
        // Set once for all answers: the weather is present and the wind has no error and a speed,
        // so a wind arrow has data in every case.
        weather.have = true
        weather.wind.error = null
        weather.wind.speed.value = 5f
        for (answer in answers) {
            answer()
            // The edits take effect through apply(); the layout is measured only after it.
            fragment.win.model.momentModel.apply()
            for (expanded in listOf(false, true)) {
                if (expanded) panel.expand() else panel.collapse()
                // Waits for an icon panel with height and for the pending layout to finish before
                // measuring.
                HostTestSupport.idleUntil { panel.iconPanel.height > 0f && !panel.layoutDirty }
                // The icon panel is boxed with its own width and height when it is not Resizable;
                // the summary's parts are filtered to Resizable ones.
                val parts = (listOf(panel.iconPanel) + panel.summary.children.filter { it.visible && it is Resizable })
                    .map { if (it is Resizable) box(it) else box(it, panel.iconPanel.width, panel.iconPanel.height) }
                // Each pair is compared once.
                for ((i, a) in parts.withIndex()) for (b in parts.drop(i + 1)) assertTrue("$a over $b", !a.overlaps(b))
                // Within half a pixel, the lowest part's bottom equals the inspector's global top.
                assertEquals(parts.maxOf { it.bottom }, panel.inspector.localToGlobal(Point3(0f, 0f)).y, 0.5f)
                // Arrows sit two levels down, inside a row container of the summary or the
                // inspector.
                val arrows = listOf(panel.summary, panel.inspector).flatMap { it.children }
                    .filterIsInstance<DisplayObjectContainer>().flatMap { it.children }.filterIsInstance<Arrow>()
                // One visible arrow when collapsed and two when expanded.
                assertEquals(if (expanded) 2 else 1, arrows.count { it.isVisible })
                arrows.filter { it.isVisible }.forEach(::arrowInItsRow)
            }
        }
    }
}
