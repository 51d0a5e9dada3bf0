/*
 * Builds a landscape for a southern-hemisphere location and checks that a SeasonalGround part
 * shows its snow layer only in winter. It also checks that SeasonMap flips seasons between
 * hemispheres and that a forced season overrides the date. The season follows the context's
 * moment, so the tests move gmt and call update to change it.
 */
package seasons

import app.task.SoundManager
import yo.lib.mp.model.location.moment.testMomentModel
import context.LandscapeContext
import geo.EarthPosition
import landscape.Landscape
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.location.climate.SeasonMap

@RunWith(RobolectricTestRunner::class)
class SeasonTest {
    // 2024-07-15 12:00 and 2025-01-15 12:00 GMT
    private val july = 1721044800000L
    private val january = 1736942400000L

    /**
     * Builds the context at latitude -33.87 with a 10 hour zone, then a display tree of a
     * container named "ground" holding "body" and "snow". The SeasonalGround part gets the same
     * name, and the snow child is returned so the test can watch its visibility.
     */
    private fun sydneyLandscape(gmt: Long): Pair<Landscape, DisplayObject> {
        val context = LandscapeContext(object : SoundManager("sounds") {}, testMomentModel())
        context.setLocation(EarthPosition(-33.87, 151.21), 10f)
        context.moment.gmt = gmt
        val landscape = Landscape(context, LandscapeInfo("test"))
        val ground = DisplayObjectContainer().apply { name = "ground" }
        ground.addChild(DisplayObjectContainer().apply { name = "body" })
        val snow = DisplayObjectContainer().apply { name = "snow" }
        ground.addChild(snow)
        landscape.view.getContentContainer().addChild(ground)
        landscape.addPart(SeasonalGround("ground", 100f))
        return landscape to snow
    }

    @Test
    fun groundShowsSnowInTheWinterOfItsHemisphere() {
        val (landscape, snow) = sydneyLandscape(july)
        landscape.attach()
        assertEquals("winter", landscape.context.getSeasonState().getSeasonId())
        assertTrue(snow.visible)

        landscape.context.moment.gmt = january
        // update makes the context pick up the new gmt before the season is read again.
        landscape.context.update()
        assertEquals("summer", landscape.context.getSeasonState().getSeasonId())
        assertFalse(snow.visible)
    }

    @Test
    fun seasonMapRules() {
        // The GMT noon of the July date is used as a local time; noon stays on the same date in
        // any zone within 12 hours of GMT.
        val localJuly = july
        assertEquals("summer", SeasonMap.forLatitude(55.75).getSeasonIdAt(localJuly))
        assertEquals("winter", SeasonMap.forLatitude(-33.87).getSeasonIdAt(localJuly))
        // the equator counts as northern
        assertEquals("summer", SeasonMap.forLatitude(0.0).getSeasonIdAt(localJuly))
        // The same index names opposite seasons in the two maps: 2 is spring in the north and
        // autumn in the south.
        assertEquals("spring", SeasonMap.NORTH.getSeasonId(2))
        assertEquals("autumn", SeasonMap.SOUTH.getSeasonId(2))
        assertTrue(SeasonMap.SEASONS.containsAll(listOf("spring", "summer", "autumn", "winter")))
    }

    @Test
    fun forcedSeasonWinsOverTheCalendar() {
        val (landscape, snow) = sydneyLandscape(january)
        // The forced id is set before attach, so the first application already uses it, although
        // January is summer in the south.
        landscape.context.getSeasonState().forcedSeasonId = "winter"
        landscape.attach()
        assertTrue(snow.visible)
    }
}
