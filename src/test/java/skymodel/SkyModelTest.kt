/*
 * Places a moment model at a fixed instant and position, then projects the moon through SkyModel's
 * view and checks its screen position. It also checks the sun's state and the haze at the horizon.
 * The delta that update hands to onChange listeners is captured to show the astronomy was
 * computed.
 */
package skymodel

import yo.lib.mp.model.location.moment.testMomentModel
import yo.lib.mp.model.location.moment.place
import geo.EarthPosition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.event.Event
import rs.lib.mp.pixi.Point3
import yo.lib.mp.model.location.LocationInfo

@RunWith(RobolectricTestRunner::class)
class SkyModelTest {
    @Test
    fun moonStandsOnTheScreenWhereTheSkyHasIt() {
        // 2013-03-05 00:00 GMT at Kyiv: the moon just risen in the east-south-east (123.94, 0.83),
        // the sun 40 degrees down
        val momentModel = testMomentModel()
        momentModel.place(LocationInfo(null).apply { serverInfo.earthPosition = EarthPosition(50.5, 30.5) })
        momentModel.moment.gmt = 1362441600000L
        val model = SkyModel(momentModel)
        model.viewAzimuth = 120.0
        model.fieldOfView = 90.0
        // The 900 px width over a 90 degree field gives 10 px per degree, centred on x = 450; 500
        // is the horizon's y, as the moon's y below shows.
        model.setViewport(900f, 800f, 500f)
        var delta: SkyModelDelta? = null
        // update dispatches the delta as the event's data, and the listener keeps the last one.
        model.onChange.add { e: Event -> delta = e.data as SkyModelDelta }
        model.update()
        assertNotNull(delta!!.astro)

        // 10 px a degree: 3.94 degrees right of the view's middle, 8.3 px over the horizon
        val moon = model.getMoonPosition(Point3())
        // x = 450 + (123.94 − 120) × 10 = 489.4 and y = 500 − 0.83 × 10 = 491.7, each within half
        // a pixel.
        assertEquals(489.4f, moon.x, 0.5f)
        assertEquals(491.7f, moon.y, 0.5f)
        assertFalse(model.isMoonHidden())
        assertFalse(model.isSunVisible())
        // With the sun well below the horizon, its intensity is exactly 0.
        assertEquals(0f, model.getSunIntensity(), 0f)
        // a night sky, and the haze thickest on the horizon, gone 15 degrees up
        assertTrue(model.getGradientPosition(model.getSunAngle()) == 0f)
        val haze = model.getAtmosphere().getColorAt(500f, color.ColorAlpha())
        assertEquals(0.7f, haze.alpha, 0.001f)
        // y 350 is 150 px, or 15 degrees, above the horizon, where the haze alpha has fallen to 0.
        assertEquals(0f, model.getAtmosphere().getColorAt(350f, color.ColorAlpha()).alpha, 0.001f)
    }
}
